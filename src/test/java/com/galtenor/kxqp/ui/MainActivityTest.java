package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.PlatSdk;
import com.quadatix.mirror.apps.AppPackageActivity;
import com.welrilio.wfx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        HostApps.forgetSpaceCount();
    }

    @After
    public void letBackgroundWorkFinish() throws Exception {
        HostApps.awaitBackgroundWork();
    }

    @Test
    public void theGridShowsTheClonesAndTheItemMenuDeletesOne() throws Exception {
        clone("com.example.chat", "Chat");
        clone("com.example.game", "Game");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.main_scroller);
        assertEquals(List.of("Chat", "Game"), labels(grid));

        longPress(main, grid.getChildAt(0));
        PopupWindow menu = shadowOf(context).getLatestPopupWindow();
        assertNotNull("item menu", menu);
        assertTrue(menu.isShowing());

        menu.getContentView().findViewById(R.id.item_pop_delete_relative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("menu closed", !menu.isShowing());
        assertEquals(List.of("Game"), labels(grid));
        assertEquals(List.of("com.example.game"), enginePackages());
    }

    @Test
    public void theAddButtonOpensTheCloneListAndThePickedAppJoinsTheGrid() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = home.get().findViewById(R.id.main_scroller);
        assertEquals(List.of(), labels(grid));

        home.get().findViewById(R.id.fab).performClick();
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AppPackageActivity.class.getName(), opened.getComponent().getClassName());
        AppPackageActivity list = Robolectric.buildActivity(AppPackageActivity.class, opened).setup().get();
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        HostApps.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        HostApps.awaitBackgroundWork();

        home.pause().resume();
        assertEquals(List.of("Chat"), labels(grid));
    }

    private void clone(String pkg, String label) throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), pkg, label);
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(0).build(context));
    }

    /** The labels of the grid's cells as laid out at the next frame. */
    private static List<String> labels(GridView grid) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.item_app_name);
            labels.add(name.getText().toString());
        }
        return labels;
    }

    /** A finger held on the cell's middle past the long-press time, through the activity. */
    private static void longPress(MainActivity main, View cell) {
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> enginePackages() {
        List<String> pkgs = new ArrayList<>();
        for (PackageInfo info : PMW.getInstance().getInstalledPackages(0, 0)) {
            pkgs.add(info.packageName);
        }
        return pkgs;
    }
}

package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.AppWork;
import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.swipe.StyleConfig;
import com.galtenor.kxqp.util.WhiteListManager;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.launch.UserGuideActivity;
import com.welrilio.wfx.server.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Settings screens: speed mode, theme, task white list, ranking tabs, user guide. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Application context;

    @Before
    public void freshInstall() throws Exception {
        AppWork.freshProcess();
        HostApps.forgetSpaceCount();
        ReflectionHelpers.setStaticField(WhiteListManager.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        PMW.getInstance().init(context, context);
    }

    @Test
    public void speedModeToggleOffIsStoredAndSwitchesTheEngine() throws Exception {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("speed_mode_on", true).commit();
        SpeedModeActivity activity = Robolectric.buildActivity(SpeedModeActivity.class).setup().get();
        activity.findViewById(R.id.private_toggle).performClick();
        assertFalse(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("speed_mode_on", true));
        AppWork.settleFor(2);
        // Off is passed to the engine as mode 1 (switchMode takes the opposite flag).
        String store = new String(Files.readAllBytes(new File(context.getFilesDir(), "clone_engine.json").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(store, store.replace(" ", "").contains("\"mode\":1"));
    }

    /** The theme page from the home menu shows its grid once the backend serves the two previews. */
    @Test
    public void theThemePageShowsTheServedPreviewsAndPickingAStyleMovesTheCheckMark() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(30, 60, BufferedImage.TYPE_INT_RGB), "png", png);
            server.putFile("app_img/29/1601255134170431.png", png.toByteArray());
            server.putFile("app_img/31/1601255180896179.png", png.toByteArray());
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(HostApps.waitFor(() -> shadowOf(home).getOptionsMenu()).performIdentifierAction(R.id.menu_style_setting, 0));
            StyleSettingActivity activity = Robolectric.buildActivity(StyleSettingActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            GridView grid = activity.findViewById(R.id.gv);
            StyleSettingActivity.StyleAdapter adapter = HostApps.waitFor(() -> (StyleSettingActivity.StyleAdapter) grid.getAdapter());

            assertEquals(2, adapter.getCount());
            View other = adapter.getView(1, null, grid);
            other.performClick();
            assertEquals(8, StyleConfig.getStyle(activity));
            assertEquals(View.VISIBLE, adapter.getView(1, other, grid).findViewById(R.id.iv_selected).getVisibility());
            assertEquals(View.GONE, adapter.getView(0, null, grid).findViewById(R.id.iv_selected).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCloneChosenForTheWhiteListKeepsRunningWhenAnotherStartsWhileTheServerSwitchIsOn() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.notes", "Notes");
        assertEquals(PMW.INSTALL_SUCCEEDED, PMW.getInstance().installPackage(0, "com.example.notes", 0));

        ActivityController<TaskManagerWhiteListActivity> first = Robolectric.buildActivity(TaskManagerWhiteListActivity.class).setup();
        ListView list = first.get().findViewById(R.id.white_listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first.get().getString(R.string.not_added), ((TextView) row.findViewById(R.id.textView_category)).getText().toString());
        row.findViewById(R.id.rl_item).performClick();
        first.pause().stop();

        TaskManagerWhiteListActivity second = Robolectric.buildActivity(TaskManagerWhiteListActivity.class).setup().get();
        ListView again = second.findViewById(R.id.white_listView);
        View reread = again.getAdapter().getView(0, null, again);
        assertEquals(second.getString(R.string.already_added), ((TextView) reread.findViewById(R.id.textView_category)).getText().toString());

        // A phone with memory to spare: starting a clone stops none for memory's sake.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        for (String pkg : new String[]{"com.example.chat", "com.example.game"}) {
            HostApps.install(context, dir.getRoot(), pkg, pkg);
            PMW.getInstance().installPackage(0, pkg, 0);
        }
        BackendServer server = BackendServer.start();
        try {
            server.putConfig("config/global", "{\"task_white_list_enabled\":true}");
            pullConfig();
            start("com.example.notes");
            start("com.example.chat");
            start("com.example.game");
            assertTrue(running("com.example.notes"));
            assertFalse(running("com.example.chat"));

            // Switched off, the white list stops no one.
            server.putConfig("config/global", "{\"task_white_list_enabled\":false}");
            pullConfig();
            start("com.example.chat");
            assertTrue(running("com.example.game"));
        } finally {
            server.stop();
        }
    }

    private void start(String pkg) throws Exception {
        assertTrue(PlatSdk.getInstance().startAppNew(context, null, pkg, 0));
        AppWork.settle();
        assertTrue(pkg, running(pkg));
    }

    /** Whether the engine runs pkg in space 0. */
    private static boolean running(String pkg) {
        for (ActivityManager.RunningAppProcessInfo process : PMW.getInstance().getRunningAppProcesses(0)) {
            if (pkg.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /** The global config pull as the app runs it, off the main thread. */
    private void pullConfig() throws InterruptedException {
        Thread pull = new Thread(() -> assertTrue(VersionManagerExtend.pullConfigDefault(context)));
        pull.start();
        pull.join(20000);
    }

    @Test
    public void rankingShowsTwoTabsAndTheStripFollowsThePager() throws Exception {
        ContainActivity activity = Robolectric.buildActivity(ContainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(com.galtenor.kxqp.yingyongbao.R.id.viewPager);
        PagerSlidingTabStrip strip = activity.findViewById(com.galtenor.kxqp.yingyongbao.R.id.tabs);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("热门应用", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("装机必备", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void userGuideListsNumberedEntriesAndBackCloses() throws Exception {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        LinearLayout content = guide.findViewById(R.id.ll_content);
        assertTrue(content.getChildCount() >= 2);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("1. "));
        assertTrue(((TextView) content.getChildAt(1)).getText().toString().startsWith("2. "));
        guide.findViewById(R.id.iv_back).performClick();
        assertTrue(guide.isFinishing());
    }
}

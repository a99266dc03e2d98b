package com.quadatix.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.AppWork;
import com.galtenor.kxqp.HostApps;
import com.welrilio.wfx.R;
import com.quadatix.mirror.producer.MirrorProducerActivity;
import com.welrilio.wfx.launch.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MirrorPageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        AppWork.freshProcess();
    }

    private MirrorActivity openPage(String pkg) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
        Intent intent = new Intent(context, MirrorActivity.class).putExtra("mirror", info).putExtra("from", 1);
        MirrorActivity page = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The page's rows: icon, name, version, then the repair, uninstall and launch actions. */
    private static TextView row(Activity page, int index) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void launchingACloneOfSpaceZeroStartsIt() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.game", "Game");
        assertEquals(PMW.INSTALL_SUCCEEDED, PMW.getInstance().installPackage(0, "com.example.game", 0));
        MirrorActivity page = openPage("com.example.game");
        assertEquals("Game", row(page, 1).getText().toString());
        assertEquals(page.getString(R.string.about_version_name, "1.7"), row(page, 2).getText().toString());

        row(page, 5).performClick();
        AppWork.settle();

        // On the common channel the launch may go through the start-up ad screen first, which
        // hands the launch back to the page when it is done.
        Intent started = AppWork.next(page);
        if (started != null && SplashActivity.class.getName().equals(started.getComponent().getClassName())) {
            AppWork.open(started);
            started = AppWork.next(page);
        }
        assertNotNull(started);
        assertEquals("com.example.game", started.getComponent().getPackageName());
        assertEquals(2, started.getIntExtra("from", 0));
    }

    @Test
    public void uninstallAsksFirstThenRemovesTheClone() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.game", "Game");
        MirrorActivity page = openPage("com.example.game");

        row(page, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent delete = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.game", delete.getDataString());

        shadowOf(page).receiveResult(delete, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancellingTheUninstallKeepsTheClone() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.game", "Game");
        MirrorActivity page = openPage("com.example.game");

        row(page, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aCloneOfAnotherSpaceNeedsVip() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.game", "Game");
        int space = PMW.getInstance().createVirtualUser();
        assertEquals(PMW.INSTALL_SUCCEEDED, PMW.getInstance().installPackage(space, "com.example.game", 0));
        MirrorActivity page = openPage("com.example.game");

        row(page, 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(page).getNextStartedActivity());
        Dialog vipRights = ShadowDialog.getLatestDialog();
        assertTrue(vipRights.isShowing());
        assertNotNull("the VIP rights are offered", vipRights.findViewById(R.id.vipRightsRecycler));
    }

    @Test
    public void repairRemakesTheCloneAndSaysWhenItIsDone() throws Exception {
        HostApps.install(context, dir.getRoot(), "com.example.game", "Game");
        MirrorActivity page = openPage("com.example.game");

        row(page, 3).performClick();
        Intent producer = AppWork.next(page);
        assertEquals(MirrorProducerActivity.class.getName(), producer.getComponent().getClassName());
        Activity making = Robolectric.buildActivity(MirrorProducerActivity.class, producer).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) making.findViewById(android.R.id.content)).getChildAt(0);
        AppWork.settle();
        assertNotNull("the clone is made again in its space", PMW.getInstance().getPackageInfo(0, "com.example.game", 0));
        assertEquals(making.getString(R.string.mirror_producer_finish), ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(3).getVisibility());
        rows.getChildAt(3).performClick();
        assertTrue(making.isFinishing());
    }
}

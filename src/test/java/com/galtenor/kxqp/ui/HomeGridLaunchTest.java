package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.galtenor.kxqp.AppWork;
import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.PlatSdk;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.LaunchWindowAnimation;
import com.welrilio.wfx.launch.AsyncStartupTask;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's grid: a tap on a cloned app starts it in the clone engine. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridLaunchTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    /** A phone with shared storage whose user allowed what the app asked, with the engine loaded at start-up. */
    @Before
    public void startedApp() throws Exception {
        HostApps.forgetSpaceCount();
        AppWork.freshProcess();
        ShadowEnvironment.addExternalDir(dir.newFolder("sdcard").getAbsolutePath());
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        new AsyncStartupTask(context, 1).run();
    }

    @Test
    public void tappingACloneShowsTheLaunchDialogAndStartsTheClone() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(0).build(context));

        Intent started = tapOnlyCell();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the launch dialog", dialog);
        assertTrue(dialog.isShowing());
        assertTrue("shown for the launch", LaunchWindowAnimation.getInstance().isLaunchStatus());
        assertNotNull("the clone was started", started);
        assertEquals("com.example.chat", started.getComponent().getPackageName());
        assertEquals("com.example.chat.MainActivity", started.getComponent().getClassName());
        assertTrue("running in the engine", PlatSdk.getInstance().isProcessRunning(context, "com.example.chat", 0));
    }

    /**
     * A locked clone's launch goes to the lock screen (the "show_lock_app" action); a wrong
     * password leaves it locked, the right one starts it.
     */
    @Test
    public void aLockedCloneAsksForItsPasswordInsteadOfStarting() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(0).build(context));
        context.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit()
                .putString("lockPass_no_username", "2580")
                .putString("lock_app_package", "com.example.chat_0")
                .commit();

        Intent started = tapOnlyCell();

        assertNotNull("the password is asked for", started);
        assertEquals("show_lock_app", started.getAction());
        assertEquals(context.getPackageName(), started.getPackage());
        assertEquals("com.example.chat", started.getStringExtra("packageName"));
        assertEquals(0, started.getIntExtra("uid", -1));
        assertEquals(apk, started.getStringExtra("path"));
        assertFalse(started.getBooleanExtra("fromShortCut", true));
        assertNull("nothing else is started", shadowOf(context).getNextStartedActivity());
        assertFalse("the clone is not started", PlatSdk.getInstance().isProcessRunning(context, "com.example.chat", 0));

        started.setClassName(context, context.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        Activity lockScreen = AppWork.open(started);
        EditText password = lockScreen.findViewById(R.id.lock_pwd_input);
        password.setText("1111");
        lockScreen.findViewById(R.id.lock_pwd_confirm).performClick();
        AppWork.settle();
        assertEquals(context.getString(R.string.user_pwd_be_error), ShadowToast.getTextOfLatestToast());
        assertFalse("still locked", PlatSdk.getInstance().isProcessRunning(context, "com.example.chat", 0));
        assertFalse(lockScreen.isFinishing());

        password.setText("2580");
        lockScreen.findViewById(R.id.lock_pwd_confirm).performClick();
        AppWork.settle();
        assertTrue("the clone was started", PlatSdk.getInstance().isProcessRunning(context, "com.example.chat", 0));
        assertEquals("com.example.chat.MainActivity", AppWork.next(lockScreen).getComponent().getClassName());
        assertTrue(lockScreen.isFinishing());
    }

    /**
     * Opens the home screen, taps its one app and follows the start-up ad screen when one comes
     * (the app's own path); returns the activity the launch ended in starting.
     */
    private Intent tapOnlyCell() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AppWork.settle();
        GridView grid = home.findViewById(R.id.main_scroller);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.root_relative).performClick();
        AppWork.settleFor(3);
        Intent next = AppWork.next(home);
        if (next != null && SplashActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            AppWork.open(next);
            next = AppWork.next(home);
        }
        return next;
    }
}

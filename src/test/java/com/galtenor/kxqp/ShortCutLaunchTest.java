package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.ui.MainActivity;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.server.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A home-screen shortcut of a clone (the intent ApkInstaller pins: ShortCutActivity with extras
 * "gamelib" and "user") starts that clone, through the start-up ad screen when one is due.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutLaunchTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    /** The last ShortCutActivity the shortcut went through. */
    private Activity shortcutScreen;

    /** A phone with shared storage whose user agreed to the terms and allowed what the app asked. */
    @Before
    public void startedApp() throws Exception {
        AppWork.startedApp(context, dir.newFolder("sdcard"));
    }

    @Test
    public void aShortcutStartsItsClone() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(0).build(context));

        Intent started = tapShortcut("com.example.chat", 0);

        assertNotNull("the clone was started", started);
        assertEquals("com.example.chat.MainActivity", started.getComponent().getClassName());
        assertTrue("running in the engine", PlatSdk.getInstance().isProcessRunning(context, "com.example.chat", 0));
    }

    @Test
    public void aShortcutOfARemovedCloneSaysSoAndLeavesForTheHomeScreen() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(0).build(context));
        PlatSdk.getInstance().uninstallApp(context, "com.example.chat", 0, 0);

        Intent started = tapShortcut("com.example.chat", 0);

        assertNull("nothing is started", started);
        assertEquals(context.getString(R.string.already_removed), ShadowToast.getTextOfLatestToast());
        assertTrue("the shortcut screen closes", shortcutScreen.isFinishing());
        assertFalse(PlatSdk.getInstance().isProcessRunning(context, "com.example.chat", 0));
    }

    @Test
    public void aCloneOutsideSpace0OffersVipToAnUnpaidUserInsteadOfStarting() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(1).build(context));

        Intent started = tapShortcut("com.example.chat", 1);

        assertNull("nothing is started", started);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the VIP dialog", dialog);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.free_timeout_dialog)));
        assertFalse(PlatSdk.getInstance().isProcessRunning(context, "com.example.chat", 1));
    }

    /** The free VIP trial taken from the home menu starts a space-1 clone until it ends. */
    @Test
    public void theFreeTrialFromTheHomeMenuStartsACloneOutsideSpace0UntilItEnds() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            server.setTrialSeconds(3);
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
            assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(1).build(context));
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            Menu menu = HostApps.waitFor(() -> shadowOf(home).getOptionsMenu());
            assertTrue(menu.performIdentifierAction(R.id.menu_free_trial, 0));
            HostApps.waitFor(() -> PayUtil.isTrialVip(context));

            Intent started = tapShortcut("com.example.chat", 1);
            assertNotNull("started in the trial", started);
            assertEquals("com.example.chat.MainActivity", started.getComponent().getClassName());
            PlatSdk.getInstance().stopApp(context, "com.example.chat", 1);

            long end = SpHelper.getLong(context, "alipay", "trial_endTime", 0L);
            HostApps.waitFor(() -> System.currentTimeMillis() / 1000 > end + 1);
            assertNull("refused after the trial", tapShortcut("com.example.chat", 1));
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(context.getString(R.string.free_timeout_dialog)));
        } finally {
            server.stop();
        }
    }

    /**
     * Taps the pinned shortcut of pkg in space uid and follows the app's screens it passes
     * through; returns the first activity outside the app that was started, or null.
     */
    private Intent tapShortcut(String pkg, int uid) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(context, ShortCutActivity.class.getName())
                .putExtra("gamelib", pkg).putExtra("user", uid).putExtra("lbExtra", true);
        for (int screens = 0; screens < 4; screens++) {
            Activity screen = AppWork.open(intent);
            if (screen instanceof ShortCutActivity) {
                shortcutScreen = screen;
            }
            intent = AppWork.next(screen);
            if (intent == null || intent.getComponent() == null
                    || !context.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return intent;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

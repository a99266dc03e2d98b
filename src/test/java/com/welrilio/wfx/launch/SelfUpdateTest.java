package com.welrilio.wfx.launch;

import static com.galtenor.kxqp.HostApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Self-update against the backend stand-in: the version check finds the server's offer, the
 * update dialog shows, and the apk comes from the server with progress and an md5 check.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private BackendServer server;
    private Application app;
    private Activity activity;
    private VersionChecker checker;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The app keeps its Application, the checker and the download under way in statics; each
        // test has a new process.
        ReflectionHelpers.setStaticField(ContextHolder.class, "application", null);
        ReflectionHelpers.setStaticField(VersionChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateDialogFactory.class, "downloading", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        checker = VersionChecker.getInstance(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndInstalled() throws Exception {
        byte[] apk = new byte[40000];
        apk[7] = 42;
        server.offerVersion(checker.getCurrentVersion() + 1, "9.9", "3", "修复问题", apk);
        assertTrue(checkOnWorker());

        // A clone launch meets the forced update: the update dialog shows instead.
        boolean[] launched = {false};
        UpdateChecker.getInstance().checkUpdate(activity, null, () -> launched[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 9.9", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        assertFalse(launched[0]);

        server.holdFilesAfter(20000);
        dialog.findViewById(R.id.alert_right).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> progressOf(nm) == 50);
        server.releaseFiles();
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getString(R.string.update_download_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received(BackendServer.CHECK_VERSION).size());
    }

    @Test
    public void aFileThatDoesNotMatchTheOfferedMd5IsRefused() throws Exception {
        String url = server.offerVersion(checker.getCurrentVersion() + 1, "9.9", "3", "", new byte[1000]);
        // The file on the server changes after the offer was made.
        server.putFile(url.substring(server.baseUrl().length()), new byte[999]);
        assertTrue(checkOnWorker());
        UpdateChecker.getInstance().checkUpdate(activity, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();

        String failed = app.getString(R.string.update_download_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? failed : null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new java.io.File(app.getExternalFilesDir("update"), "update.apk").exists());
    }

    @Test
    public void withNoNewerVersionNothingShows() throws Exception {
        server.offerVersion(checker.getCurrentVersion(), "1.0", "3", "", new byte[10]);
        assertFalse(checkOnWorker());
        boolean[] launched = {false};
        UpdateChecker.getInstance().checkUpdate(activity, null, () -> launched[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launched[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The version check as the app runs it, off the main thread. */
    private boolean checkOnWorker() throws InterruptedException {
        boolean[] result = new boolean[1];
        Thread worker = new Thread(() -> result[0] = checker.checkNewVersion(app, false));
        worker.start();
        worker.join(10000);
        return result[0];
    }

    private static int progressOf(NotificationManager nm) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            return n.extras.getInt(Notification.EXTRA_PROGRESS, -1);
        }
        return -1;
    }
}

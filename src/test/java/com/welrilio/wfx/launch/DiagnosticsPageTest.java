package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.Md5Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * The diagnostics page: after loading, a dialog shows the apk's and the phone's info; its debug
 * button opens the log float window, whose switch starts the log capture and then uploads the log.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsPageTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        LogcatHelper.running = false;
        AppListHelper.setEnabled(null, false);
        com.yhao.floatwindow.e.b();
    }

    @Test
    public void theHomeMenuShowsTheApkAndPhoneInfo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        HostApps.waitFor(() -> shadowOf(activity).getOptionsMenu()).performIdentifierAction(R.id.menu_app_info, 0);
        HostApps.awaitBackgroundWork();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String text = textOf(dialog.getWindow().getDecorView());
        String apkPath = activity.getApplicationInfo().sourceDir;
        assertTrue(text, text.contains("Api:" + Build.VERSION.SDK_INT + " | " + Build.VERSION.RELEASE));
        assertTrue(text, text.contains("Model:" + Build.MODEL + ",Manu:" + Build.MANUFACTURER));
        assertTrue(text, text.contains("vc: \t"));
        assertTrue(text, text.contains("path: " + apkPath + ", exits = "));
    }

    @Test
    public void theLogWindowsSwitchUploadsTheLogWithTheInfoReport() throws Exception {
        server = BackendServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppToolsForUserUtil.showInfoAboutApkAndPhone(activity);
        HostApps.awaitBackgroundWork();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        List<View> windows = Shadow.<ShadowWindowManagerImpl>extract(
                activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getViews();
        TextView logSwitch = windows.get(windows.size() - 1).findViewById(R.id.tv_switch);
        assertEquals("开始抓LOG", logSwitch.getText().toString());

        logSwitch.performClick();
        assertEquals("已开启日志", ShadowToast.getTextOfLatestToast());
        // This machine has no logcat binary, so the capture thread ends at once; the capture is
        // held on as on a phone.
        awaitCaptureThreadEnd();
        LogcatHelper.running = true;
        logSwitch.performClick();
        assertEquals("上传中，请稍等...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HostApps.awaitBackgroundWork();

        File logFile = new File(LogcatHelper.getLogFilePath(activity));
        List<String> uploads = server.received(BackendServer.DEBUG_LOG);
        assertEquals(1, uploads.size());
        JsonObject upload = JsonParser.parseString(uploads.get(0)).getAsJsonObject();
        assertEquals("logcat.txt", upload.get("file").getAsString());
        assertEquals(Md5Util.getFileMd5(logFile), upload.get("fileMd5").getAsString());
        String log = FileUtils.readFileToString(logFile, StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Model:" + Build.MODEL + ",Manu:" + Build.MANUFACTURER));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    private static void awaitCaptureThreadEnd() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("logcat-capture")) {
                thread.join(5000);
            }
        }
    }

    private static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}

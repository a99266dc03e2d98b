package com.welrilio.wfx.launch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.HostApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The diagnostics page: after loading, a dialog shows the apk's and the phone's info. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsPageTest {

    @Test
    public void theInfoDialogShowsApkAndPhoneInfo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppToolsForUserUtil.showInfoAboutApkAndPhone(activity);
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

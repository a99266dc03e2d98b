package com.welrilio.wfx.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Sends the user out of the app to another one; {@link ReportSender} to the app market, e.g. to
 * update this app from there.
 */
public class AppLauncher {

    private static final String TAG = "AppLauncher";

    private AppLauncher() {
    }

    /** Opens app-market pages. */
    public static class ReportSender {

        private ReportSender() {
        }

        /** Opens the market page of {@code pkg} (market://details); false when no market opened it. */
        public static boolean openStore(Context context, String pkg) {
            if (context == null || TextUtils.isEmpty(pkg)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Log.w(TAG, "openStore: " + pkg + ", " + e.getMessage());
                return false;
            }
        }
    }
}

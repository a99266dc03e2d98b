package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded apk to the system package installer (through the app's file provider).
 */
public class ApkInstallUtil {
    private static final String TAG = "ApkInstallUtil";

    /** Opens the system installer for apk; false when the file is missing or nothing opened. */
    public static boolean install(Context context, File apk) {
        if (context == null || apk == null || !apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "install: " + apk + ", " + e.getMessage());
            return false;
        }
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.welrilio.wfx.launch.ContextHolder;

/**
 * Where the apk of an app downloaded through DownloadHelper was kept.
 */
public class ApkPathUtil {

    /** The preference file DownloadModel.saveDownloadPath writes (package name -> apk path). */
    private static final String DOWNLOAD_PREFS = "apk_download_info";

    private ApkPathUtil() {
    }

    /** The saved apk path of the package, or null when none was saved. */
    public static String getApkPath(String packageName) {
        Context context = ContextHolder.getAppContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        return context.getSharedPreferences(DOWNLOAD_PREFS, Context.MODE_PRIVATE).getString(packageName, null);
    }
}

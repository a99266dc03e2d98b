package com.welrilio.wfx.ads.launch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Tells whether a package is installed on the device itself (outside the clone engine).
 */
public class PackageInstallChecker {

    /** False for a null context or an empty package name. */
    public static boolean isInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

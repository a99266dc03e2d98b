package com.android.versioninfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads an installed package's version straight from the system PackageManager, for when the
 * app's cached package list has no entry.
 */
public class VersionHelper {

    /** The package's versionCode on this device, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        if (context == null || pkg == null || pkg.length() == 0) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}

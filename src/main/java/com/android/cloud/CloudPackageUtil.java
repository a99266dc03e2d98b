package com.android.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks at the user's own device: the package info of an app installed there (outside the
 * clone spaces).
 */
public class CloudPackageUtil {

    private CloudPackageUtil() {
    }

    /** The device's package info for {@code pkg}, or null when it is not installed. */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        if (context == null || pkg == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

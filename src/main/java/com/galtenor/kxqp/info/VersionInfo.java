package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.dualaid.common.SpM;

/**
 * The app's own version code, and the version code it was first installed with (kept in
 * "app_info"/"first_version_code" the first time it is asked for).
 */
public class VersionInfo {

    private VersionInfo() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getFirstVersionCode(Context context) {
        int first = SpM.getInt(context, "app_info", "first_version_code", 0);
        if (first <= 0) {
            first = getVersionCode(context);
            SpM.putInt(context, "app_info", "first_version_code", first);
        }
        return first;
    }
}

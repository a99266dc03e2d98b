/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.*). The real engine is a whole program and is not rebuilt here.
 */
package com.galtenor.dualaid.uuu.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Clone engine stand-in: the app's build information as the engine sees it - the channel ids
 * from the app's MainChId/SubChId meta-data and the name of the build class.
 */
public class DAI {

    private static String buildClass;

    private DAI() {
    }

    public static void setBuildClass(String className) {
        buildClass = className;
    }

    public static int getMainChannel(Context context) {
        return intMetaData(context, "MainChId");
    }

    public static int getSubChannel(Context context) {
        return intMetaData(context, "SubChId");
    }

    private static int intMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = ai.metaData;
            return data != null ? data.getInt(key, 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

package com.galtenor.kxqp.report;

import android.content.Context;

import com.galtenor.dualaid.common.SpM;

/**
 * Keeps the clone started last, with the time, so a crash report can name what was running.
 */
public class CrashReport {

    private static final String SP_FILE = "crash_info";

    private CrashReport() {
    }

    public static void setLastPkg(Context context, String pkg) {
        SpM.putString(context, SP_FILE, "last_pkg", pkg == null ? "" : pkg);
        SpM.putLong(context, SP_FILE, "last_pkg_time", System.currentTimeMillis());
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;

/**
 * Keeps a record of each clone install while it runs, so an install cut off (the app killed
 * mid-way) is still marked as pending; a finished install clears it.
 */
public class InstallRecovery {

    private static final String TAG = "InstallRecovery";
    private static final String SP_FILE = "install_recovery";

    private InstallRecovery() {
    }

    public static void onInstallStart(Context context, String pkg, int uid) {
        Log.d(TAG, "onInstallStart: " + pkg + ", " + uid);
        SpM.putLong(context, SP_FILE, key(pkg, uid), System.currentTimeMillis());
    }

    public static void onInstallSuccess(Context context, String pkg, int uid) {
        Log.d(TAG, "onInstallSuccess: " + pkg + ", " + uid);
        SpM.remove(context, SP_FILE, key(pkg, uid));
    }

    private static String key(String pkg, int uid) {
        return "installing_" + pkg + "_" + uid;
    }
}

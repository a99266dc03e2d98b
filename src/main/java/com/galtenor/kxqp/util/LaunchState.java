package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;

/**
 * State of the clone launch under way: whether one is running, which app in which space from
 * which source (1 = the platform's own copy, 2 = elsewhere), and the stored last result.
 */
public class LaunchState {

    private static final String TAG = "LaunchState";
    private static final String SP_FILE = "launch_state";

    private static volatile boolean launching;
    private static volatile String launchPkg;
    private static volatile int launchUid = -1;
    private static volatile int launchSource;

    private LaunchState() {
    }

    public static void setLaunching(boolean isLaunching) {
        launching = isLaunching;
    }

    public static void setLaunchInfo(String pkg, int uid, int source) {
        launchPkg = pkg;
        launchUid = uid;
        launchSource = source;
    }

    /** Stores the result of the current launch with its app, space and source, and ends it. */
    public static void setLaunchResult(Context context, int result) {
        Log.d(TAG, "setLaunchResult: " + launchPkg + ", " + launchUid + ", " + launchSource + ", " + result);
        SpM.putString(context, SP_FILE, "last_pkg", launchPkg == null ? "" : launchPkg);
        SpM.putInt(context, SP_FILE, "last_uid", launchUid);
        SpM.putInt(context, SP_FILE, "last_source", launchSource);
        SpM.putInt(context, SP_FILE, "last_result", result);
        SpM.putLong(context, SP_FILE, "last_time", System.currentTimeMillis());
        launching = false;
    }
}

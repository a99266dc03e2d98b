package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;

/**
 * Counts how often each space (uid) is used to start a clone, with the time of its last use.
 */
public class SpaceMonitor {

    private static final String TAG = "SpaceMonitor";
    private static final String SP_FILE = "space_monitor";
    private static final SpaceMonitor INSTANCE = new SpaceMonitor();

    private SpaceMonitor() {
    }

    public static SpaceMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onStart(Context context, int uid) {
        int count = SpM.getInt(context, SP_FILE, "start_count_" + uid, 0) + 1;
        SpM.putInt(context, SP_FILE, "start_count_" + uid, count);
        SpM.putLong(context, SP_FILE, "last_start_" + uid, System.currentTimeMillis());
        Log.d(TAG, "onStart: uid = " + uid + ", count = " + count);
    }
}

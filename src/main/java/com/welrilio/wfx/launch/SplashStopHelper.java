package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Records when a clone reported that its own start (splash) screen is gone, per package and
 * space, in the "splash_stop" preferences.
 */
public class SplashStopHelper {

    private static final String TAG = "SplashStopHelper";
    private static final String FILE = "splash_stop";

    /** Stores the time of the stop of pkg in space uid and counts it; an empty pkg is ignored. */
    public static void recordStop(Context context, String pkg, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        String key = pkg + "_" + uid;
        int count = SpHelper.getInt(context, FILE, key + "_count", 0);
        SpHelper.putLong(context, FILE, key + "_time", System.currentTimeMillis());
        SpHelper.putInt(context, FILE, key + "_count", count + 1);
        Log.d(TAG, "recordStop: " + key + ", count = " + (count + 1));
    }
}

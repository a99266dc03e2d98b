package com.welrilio.wfx.launch;

import android.content.Context;

/**
 * Records when the app was used, in the "app_use_time_file" preferences: the last time and the
 * number of launches of each kind, and the time of the first clone that came up.
 */
public class AppUseTimeRecorder {

    private static final String FILE = "app_use_time_file";

    /** Stores now as the last launch of this kind (2: a clone came up) and counts it. */
    public static void recordLaunch(Context context, int type) {
        if (context == null) {
            return;
        }
        int count = SpHelper.getInt(context, FILE, "launch_count_" + type, 0);
        SpHelper.putLong(context, FILE, "launch_time_" + type, System.currentTimeMillis());
        SpHelper.putInt(context, FILE, "launch_count_" + type, count + 1);
    }

    /** Stores now as the first launch, unless one is stored already. */
    public static void recordFirstLaunch(Context context) {
        if (context == null) {
            return;
        }
        if (SpHelper.getLong(context, FILE, "first_launch_time", 0L) == 0L) {
            SpHelper.putLong(context, FILE, "first_launch_time", System.currentTimeMillis());
        }
    }
}

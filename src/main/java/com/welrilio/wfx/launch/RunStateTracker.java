package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps how often and when the app was last run to open a clone, in the "run_state" preferences.
 */
public class RunStateTracker {

    public static final String PREFS = "run_state";
    private static final RunStateTracker INSTANCE = new RunStateTracker();

    private RunStateTracker() {
    }

    public static RunStateTracker getInstance() {
        return INSTANCE;
    }

    /** Counts one run and keeps its time. */
    public void record(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("run_count", prefs.getInt("run_count", 0) + 1)
                .putLong("last_run_time", System.currentTimeMillis())
                .apply();
    }
}

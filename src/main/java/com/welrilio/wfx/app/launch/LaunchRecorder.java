package com.welrilio.wfx.app.launch;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.welrilio.wfx.launch.ContextHolder;

/**
 * Remembers the clone launched last (package and space) and how often each clone was launched,
 * in the "launch_record" preferences.
 */
public class LaunchRecorder {

    private static final String FILE = "launch_record";

    private LaunchRecorder() {
    }

    public static void record(String pkg, int uid) {
        Application app = ContextHolder.getApplication();
        if (app == null || pkg == null) {
            return;
        }
        SharedPreferences sp = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String countKey = "count_" + pkg + "_" + uid;
        sp.edit()
                .putString("last_pkg", pkg)
                .putInt("last_uid", uid)
                .putLong("last_time", System.currentTimeMillis())
                .putInt(countKey, sp.getInt(countKey, 0) + 1)
                .apply();
    }
}

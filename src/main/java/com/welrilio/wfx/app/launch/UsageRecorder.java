package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Counts the launches of each clone (package and space) and keeps the time of the latest one, in
 * the "app_usage" preferences.
 */
public class UsageRecorder {

    public static final String PREFS = "app_usage";

    /**
     * Records one launch of info; fromShortcut also counts it as a launch from a home-screen
     * shortcut.
     */
    public static void record(Context context, GaltenorAppInfo info, boolean fromShortcut) {
        if (context == null || info == null || info.getAppPackageName() == null) {
            return;
        }
        String key = info.getAppPackageName() + "_" + info.getUid();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit()
                .putInt("count_" + key, prefs.getInt("count_" + key, 0) + 1)
                .putLong("time_" + key, System.currentTimeMillis());
        if (fromShortcut) {
            editor.putInt("shortcut_count_" + key, prefs.getInt("shortcut_count_" + key, 0) + 1);
        }
        editor.apply();
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * How each clone is started: marks a clone freshly installed until its first start, keeps the
 * clone being started and counts the starts of each clone.
 */
public class StartModeManager {

    private static final String TAG = "StartModeManager";
    private static final String SP_FILE = "start_mode";

    private static volatile StartModeManager instance;

    private final SharedPreferences prefs;

    private StartModeManager(Context context) {
        prefs = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public static StartModeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StartModeManager.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new StartModeManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** The clone about to be started. */
    public void setStartPkg(int uid, String pkg) {
        prefs.edit().putString("start_pkg", pkg).putInt("start_uid", uid).apply();
    }

    /** A start of the clone: ends its first-start mark and counts it. */
    public void markStarted(int uid, String pkg) {
        String key = key(uid, pkg);
        boolean first = prefs.getBoolean("first_start_" + key, false);
        int count = prefs.getInt("start_count_" + key, 0) + 1;
        prefs.edit().remove("first_start_" + key).putInt("start_count_" + key, count).apply();
        Log.d(TAG, "markStarted: " + key + ", first = " + first + ", count = " + count);
    }

    /** A new install of the clone: its next start is a first start. */
    public void onInstalled(int uid, String pkg) {
        prefs.edit().putBoolean("first_start_" + key(uid, pkg), true).apply();
    }

    private static String key(int uid, String pkg) {
        return pkg + "_" + uid;
    }
}

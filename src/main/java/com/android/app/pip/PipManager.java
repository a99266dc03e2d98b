package com.android.app.pip;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Picture-in-picture for clones: whether a clone has its floating window switched on, and which
 * such clone was started last (the one the floating window shows).
 */
public class PipManager {

    private static final String TAG = "PipManager";
    private static final String SP_FILE = "pip_config";

    private static volatile PipManager instance;

    private final SharedPreferences prefs;

    private PipManager(Context context) {
        prefs = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public static PipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PipManager.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new PipManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** Whether {@code pkg} in space {@code uid} has its floating window switched on. */
    public static boolean isPipEnabled(Context context, int uid, String pkg) {
        return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                .getBoolean("pip_" + pkg + "_" + uid, false);
    }

    /** A clone was started; one with the floating window on becomes the one it shows. */
    public void onAppStarted(int uid, String pkg) {
        if (prefs.getBoolean("pip_" + pkg + "_" + uid, false)) {
            prefs.edit().putString("current_pkg", pkg).putInt("current_uid", uid).apply();
            Log.d(TAG, "onAppStarted: pip for " + pkg + ", " + uid);
        }
    }
}

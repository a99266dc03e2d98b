/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.*). The real engine is a whole program and is not rebuilt here.
 */
package com.galtenor.dualaid.pro;

import android.app.Application;
import android.content.Context;

import com.galtenor.dualaid.wra.PMW;

/**
 * Clone engine stand-in: space bookkeeping - starts the engine in this process, marks a space as
 * used and switches a space on or off.
 */
public class VL {

    private static final String PREFS = "clone_engine_vl";

    private VL() {
    }

    /** Starts the engine stand-in in this process. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            PMW.getInstance().init((Application) app, (Application) app);
        } else {
            PMW.getInstance().init();
        }
    }

    /** Records that space uid has been used (a clone was started in it). */
    public static void markUsed(Context context, int uid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("used_" + uid, true).apply();
    }

    /** Switches space uid on (state 1) or off (state 0) in the engine. */
    public static void setUserEnabled(int uid, boolean enabled) {
        PMW.getInstance().setUserState(uid, enabled ? 1 : 0);
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.splash.SplashManager;

/**
 * Whether a splash ad may be shown at a position when a clone is launched: the ads must be on and
 * the position's frequency window open, and the launched package must not be on the splash
 * black list.
 */
public class SplashPolicy {
    private static final String TAG = "SplashPolicy";
    /** Black-list type of splash ads (1002 is the interstitial). */
    private static final int TYPE_SPLASH = 1001;

    /**
     * position is the splash position (2 app, 3 shortcut), pref its "sl_<position>" settings
     * prefix; with checkBlackList the package is looked up in the position's splash black list.
     */
    public static boolean isTimeOk(int position, String pref, Context context, boolean checkBlackList,
                                   String pkg) {
        if (context == null || !ContextHolder.isAdEnabled(context)) {
            return false;
        }
        boolean ok = SplashManager.getInstance().checkTimeIsOk(context, position);
        if (ok && checkBlackList && AdConfigUtil.inBlackList(context, pkg, position, TYPE_SPLASH)) {
            ok = false;
        }
        Log.d(TAG, "isTimeOk: " + pref + ", " + pkg + " -> " + ok);
        return ok;
    }
}

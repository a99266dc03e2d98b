package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;

/**
 * Unread badges on the clones' icons: opening a clone clears its badge.
 */
public class BadgeHelper {

    private static final String TAG = "BadgeHelper";
    private static final String SP_FILE = "app_badge";

    private BadgeHelper() {
    }

    /** Clears the badge of {@code pkg} in space {@code uid} once the app was opened. */
    public static void checkBadge(Context context, String pkg, int uid) {
        String key = "badge_count_" + pkg + "_" + uid;
        int count = SpM.getInt(context, SP_FILE, key, 0);
        Log.d(TAG, "checkBadge: " + pkg + ", " + uid + ", count = " + count);
        if (count > 0) {
            SpM.remove(context, SP_FILE, key);
        }
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;

/**
 * Whether a clone may be launched without VIP, and whether a launch check (with its dialogs) is
 * in progress.
 */
public class AppPermissionChecker {
    private static volatile boolean checking;

    /** Marks a launch check as running or finished. */
    public static void setChecking(boolean value) {
        checking = value;
    }

    /** Only the clones in the main space (uid 0) are allowed without VIP. */
    public static boolean isAllowed(Context context, String pkg, int uid) {
        return uid == 0;
    }
}

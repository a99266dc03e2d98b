package com.galtenor.kxqp.user;

import android.util.Log;

/**
 * Step hook of the lock-password reset: marks (in the log) that the new password is about to be checked.
 */
public class PwdResetHelper {

    private static final String TAG = "PwdResetHelper";

    private PwdResetHelper() {
    }

    /** Called once both new-password fields hold four characters, before their format is checked. */
    public static void beforeValidate() {
        Log.d(TAG, "beforeValidate: checking the new lock password");
    }
}

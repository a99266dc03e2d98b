package com.galtenor.kxqp.swipe;

import android.content.Context;

/**
 * Whether the private space is switched on, kept in the "lock_app" preferences beside the lock passwords.
 */
public class PrivacySettings {

    private static final String PREFS = "lock_app";
    private static final String KEY_PRIVATE_SPACE_ON = "private_space_on";

    private PrivacySettings() {
    }

    /** Whether the private space is on; {@code defaultValue} when it was never set. */
    public static boolean isPrivateSpaceOn(Context context, boolean defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_PRIVATE_SPACE_ON, defaultValue);
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;

/**
 * Whether a pay is under way, kept in the "pay_state" preferences so other screens (and a restart
 * after the pay app returns) can see it.
 */
public class PayStateUtil {

    private static final String PREFS = "pay_state";
    private static final String KEY_PAYING = "paying";

    private PayStateUtil() {
    }

    public static void setPaying(Context context, boolean paying) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PAYING, paying).apply();
    }
}

package com.android.app.content.avds.config;

import android.content.Context;

import com.android.app.content.avds.InitFactory;

/**
 * Switches of the ad config ("adSwitcher" preferences).
 */
public class AdSwitchUtil {

    /** 1 when the logic accounts are to be reset after each parallel round. */
    public static int getResetSwitch(Context context) {
        return context.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE).getInt("reset_switch", 0);
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;

import com.android.app.content.avds.InitFactory;
import com.welrilio.wfx.info.PhoneInfoUser;

/**
 * Ad rules about the user: whether ads are on for them, and whether they are past the ad config's
 * new-user period for an ad position.
 */
public class AdConfigManager {

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isAdEnabled(Context context) {
        return ContextHolder.isAdEnabled(context);
    }

    /**
     * True when the app was installed at least the position's new-user period ago ("adSwitcher"
     * "nu_&lt;position&gt;" in hours; none means every user is old enough).
     */
    public boolean checkOldUser(Context context, int position) {
        int hours = context.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE)
                .getInt(InitFactory.getPref("nu", position), 0);
        if (hours <= 0) {
            return true;
        }
        long installTime = PhoneInfoUser.getFirstInstallTime(context);
        return System.currentTimeMillis() - installTime >= hours * 3600_000L;
    }
}

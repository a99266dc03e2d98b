package com.welrilio.wfx.nativehelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrilio.wfx.launch.VipStatusHelper;

/**
 * The signed-in user's entries in the "USERINFO" preferences: name, VIP level, and the prefix of the
 * keys kept per user.
 */
public class NativeSpHelper {

    private static final String USER_PREFS = "USERINFO";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String NO_USER = "no_username";
    private static final String KEY_EXPIRED = "VIP_EXPIRED";

    private static volatile NativeSpHelper instance;

    private NativeSpHelper() {
    }

    public static NativeSpHelper getInstance() {
        if (instance == null) {
            synchronized (NativeSpHelper.class) {
                if (instance == null) {
                    instance = new NativeSpHelper();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    /** The signed-in user's name; "no_username" when none is stored. */
    public String getUserName(Context context) {
        return prefs(context).getString(KEY_USER_NAME, NO_USER);
    }

    /** Prefix of the keys kept for the signed-in user: the user name and "_". */
    public String getUserPrefix(Context context) {
        return getUserName(context) + "_";
    }

    /** Stores the VIP level (type) the server reports for the user. */
    public void setVipLevel(Context context, int level) {
        VipStatusHelper.setVipType(context, level);
    }

    /** Marks whether the user's VIP has expired. */
    public void setExpirationFlag(Context context, boolean expired) {
        prefs(context).edit().putBoolean(getUserPrefix(context) + KEY_EXPIRED, expired).apply();
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}

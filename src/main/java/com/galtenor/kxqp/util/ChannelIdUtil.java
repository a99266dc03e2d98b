package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The signed-in user's ids and state in the "USERINFO" preferences: login flag, user id (the rid
 * the server knows this user by, "0" when none), VIP level, plus plain get/put helpers.
 */
public class ChannelIdUtil {

    private static final String USER_PREFS = "USERINFO";
    private static final String KEY_USER_ID = "USER_ID";
    private static final String KEY_VIP_TYPE = "USER_V001";
    private static final String KEY_PAID = "USER_PAID";
    /** Manifest meta-data set by channels that ship without account sign-in. */
    private static final String META_HIDE_LOGIN = "HideLogin";

    private static volatile ChannelIdUtil instance;

    public static ChannelIdUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelIdUtil.class) {
                if (instance == null) {
                    instance = new ChannelIdUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    // Plain preference access

    public boolean getBoolean(SharedPreferences sp, String key) {
        return sp.getBoolean(key, false);
    }

    public int getInt(SharedPreferences sp, String key) {
        return sp.getInt(key, 0);
    }

    public String getValue(SharedPreferences sp, String key) {
        return sp.getString(key, "");
    }

    public void putBoolean(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void commitBoolean(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void putInt(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putString(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void saveString(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    // User state

    public boolean isLogin(Context context) {
        return getBoolean(userPrefs(context), CommonData.USER_STATUS);
    }

    public boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    public String getUserId(Context context) {
        return String.valueOf(getInt(userPrefs(context), KEY_USER_ID));
    }

    public void setUserId(Context context, int userId) {
        userPrefs(context).edit().putInt(KEY_USER_ID, userId).commit();
    }

    /** The server id of the signed-in user; "0" when there is none. */
    public String getRid(Context context) {
        return getUserId(context);
    }

    public String getChannelId(Context context) {
        return getRid(context);
    }

    /** A rid is expected once the user is signed in. */
    public boolean isChannelRequired(Context context) {
        return isLogin(context);
    }

    public boolean shouldHideLogin(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData != null && ai.metaData.getBoolean(META_HIDE_LOGIN, false);
        } catch (Exception e) {
            return false;
        }
    }

    public int getVipType(Context context) {
        return getInt(userPrefs(context), KEY_VIP_TYPE);
    }

    public void setVipType(Context context, int type) {
        userPrefs(context).edit().putInt(KEY_VIP_TYPE, type).commit();
    }

    public void setVipLevel(Context context, int level) {
        setVipType(context, level);
    }

    public void setPaid(Context context, boolean paid) {
        userPrefs(context).edit().putBoolean(KEY_PAID, paid).apply();
    }
}

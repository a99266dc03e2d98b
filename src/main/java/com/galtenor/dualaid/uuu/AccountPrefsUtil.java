package com.galtenor.dualaid.uuu;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.ChannelIdUtil;

/**
 * Account-preference helper: reads and writes values in a SharedPreferences the caller passes
 * (usually "USERINFO"); login state, user id and rid come from ChannelIdUtil.
 */
public class AccountPrefsUtil {

    /** The channel preferences, where the main channel id is kept. */
    private static final String CHANNEL_PREFS = "kxqpChannal";
    private static final String KEY_MAIN_CHANNEL = "mainChannalId";

    private static final AccountPrefsUtil INSTANCE = new AccountPrefsUtil();

    public static AccountPrefsUtil getInstance() {
        return INSTANCE;
    }

    /** The stored value as text, or "" when the key is absent. */
    public String getString(SharedPreferences prefs, String key) {
        Object value = prefs.getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The stored value as a number (a boolean reads as 1 or 0), or 0 when absent. */
    public int getInt(SharedPreferences prefs, String key) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The stored value as a flag (a number reads as true when non-zero), or false when absent. */
    public boolean getBoolean(SharedPreferences prefs, String key) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return false;
    }

    public void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean isLoggedIn(Context context) {
        return ChannelIdUtil.getInstance().isLoggedIn(context);
    }

    /** The account's user id as text; "0" when no account is stored. */
    public String getUserId(Context context) {
        return ChannelIdUtil.getInstance().getUserId(context);
    }

    /** The rid sent to the server: the stored user id, "0" when none. */
    public String getRid(Context context) {
        return ChannelIdUtil.getInstance().getRid(context);
    }

    /** The stored main channel id as text; "0" when it was never stored. */
    public String getChannelType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CHANNEL_PREFS, Context.MODE_PRIVATE);
        return String.valueOf(getInt(prefs, KEY_MAIN_CHANNEL));
    }
}

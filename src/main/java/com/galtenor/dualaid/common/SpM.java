package com.galtenor.dualaid.common;

import android.content.Context;

import com.welrilio.wfx.launch.SpHelper;

/**
 * Older name for the (context, file, key, value) SharedPreferences helper; every call goes to
 * SpHelper, so both names read and write the same files.
 */
public class SpM {

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return SpHelper.getBoolean(context, file, key, def);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return SpHelper.getInt(context, file, key, def);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return SpHelper.getLong(context, file, key, def);
    }

    public static String getString(Context context, String file, String key, String def) {
        return SpHelper.getString(context, file, key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        SpHelper.putBoolean(context, file, key, value);
    }

    public static void putInt(Context context, String file, String key, int value) {
        SpHelper.putInt(context, file, key, value);
    }

    public static void putLong(Context context, String file, String key, long value) {
        SpHelper.putLong(context, file, key, value);
    }

    public static void putLongCommit(Context context, String file, String key, long value, boolean commit) {
        SpHelper.putLongCommit(context, file, key, value, commit);
    }

    public static void putString(Context context, String file, String key, String value) {
        SpHelper.putString(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        SpHelper.remove(context, file, key);
    }
}

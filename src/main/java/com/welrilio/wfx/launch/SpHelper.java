package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a named SharedPreferences file: (context, file, key, value).
 * Writes use apply() unless the commit flag asks for a synchronous commit().
 */
public class SpHelper {

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    // ---- typed getters ----

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return sp(context, file).getBoolean(key, def);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return sp(context, file).getInt(key, def);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return sp(context, file).getLong(key, def);
    }

    public static String getString(Context context, String file, String key, String def) {
        return sp(context, file).getString(key, def);
    }

    // ---- get / getValue: the type follows the default ----

    public static boolean get(Context context, String file, String key, boolean def) {
        return getBoolean(context, file, key, def);
    }

    public static int get(Context context, String file, String key, int def) {
        return getInt(context, file, key, def);
    }

    public static long get(Context context, String file, String key, long def) {
        return getLong(context, file, key, def);
    }

    public static String get(Context context, String file, String key, String def) {
        return getString(context, file, key, def);
    }

    public static boolean getValue(Context context, String file, String key, boolean def) {
        return getBoolean(context, file, key, def);
    }

    public static long getValue(Context context, String file, String key, long def) {
        return getLong(context, file, key, def);
    }

    // ---- typed setters ----

    public static void putBoolean(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(Context context, String file, String key, boolean value, boolean commit) {
        save(sp(context, file).edit().putBoolean(key, value), commit);
    }

    public static void saveBoolean(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static void putInt(Context context, String file, String key, int value) {
        sp(context, file).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    public static void putLongCommit(Context context, String file, String key, long value, boolean commit) {
        save(sp(context, file).edit().putLong(key, value), commit);
    }

    public static void putFloat(Context context, String file, String key, float value) {
        sp(context, file).edit().putFloat(key, value).apply();
    }

    public static void putString(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }

    // ---- put / putValue: the type follows the value ----

    public static void put(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static void put(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    public static void put(Context context, String file, String key, long value) {
        putLong(context, file, key, value);
    }

    public static void put(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void putValue(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static void putValue(Context context, String file, String key, long value) {
        putLong(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        sp(context, file).edit().remove(key).apply();
    }

    private static void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}

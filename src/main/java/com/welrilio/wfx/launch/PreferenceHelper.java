/*
 * Thin static wrappers that read and write one string in a named private SharedPreferences file;
 * writes use commit, so they block until the value is stored, and its result is discarded.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString2(Context context, String name, String key, String def) {
        return getPrefs(context, name).getString(key, def);
    }

    public static void putString2(Context context, String name, String key, String value) {
        getPrefs(context, name).edit().putString(key, value).commit();
    }
}

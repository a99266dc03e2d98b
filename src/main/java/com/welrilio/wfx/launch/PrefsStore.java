package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with short get/put calls: {@link #getInstance} is the app's own
 * file (the update check keeps its state there), {@link #get} any other by name.
 */
public class PrefsStore {

    /** File of {@link #getInstance}. */
    public static final String DEFAULT_NAME = "prefs_store";

    private final SharedPreferences prefs;

    private PrefsStore(Context context, String name) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The app's default store. */
    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context, DEFAULT_NAME);
    }

    /** The store of the preferences file {@code name}. */
    public static PrefsStore get(Context context, String name) {
        return new PrefsStore(context, name);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}

package com.zero.support.common.storage;

import android.content.Context;

import com.zero.support.common.AppGlobals;

/**
 * Stored values of the app, each a key of a named private preference file.
 */
public class PreferenceStore {

    private PreferenceStore() {
    }

    /** The value {@code key} of file {@code name}, {@code defaultValue} until one is set. */
    public static <T> Preference<T> of(String name, String key, T defaultValue) {
        return new Preference<>(AppGlobals.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE),
                key, defaultValue);
    }
}

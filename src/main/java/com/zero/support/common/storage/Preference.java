package com.zero.support.common.storage;

import android.content.SharedPreferences;

/**
 * One stored value (a key of a preference file) with its default; see {@link PreferenceStore}.
 */
public class Preference<T> {

    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;

    Preference(SharedPreferences preferences, String key, T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /** The stored value, or the default when none is stored. */
    @SuppressWarnings("unchecked")
    public T get() {
        Object value = preferences.getAll().get(key);
        return value != null && (defaultValue == null || defaultValue.getClass().isInstance(value))
                ? (T) value : defaultValue;
    }

    /** Stores {@code value}; null removes it. */
    public void set(T value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}

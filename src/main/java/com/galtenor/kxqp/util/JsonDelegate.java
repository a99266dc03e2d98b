package com.galtenor.kxqp.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson in one place: objects to JSON text and back, with null instead of an exception for empty
 * or malformed text.
 */
public class JsonDelegate {

    private static final String TAG = "JsonDelegate";
    private static final Gson GSON = new Gson();

    private JsonDelegate() {
    }

    /** The JSON text of {@code value} ("null" for null). */
    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Reads {@code json} as {@code type} (e.g. a TypeToken's type for a generic list); null when
     * the text is empty or not valid for that type.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.w(TAG, "fromJson: " + e.getMessage());
            return null;
        }
    }
}

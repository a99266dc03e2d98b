package com.galtenor.kxqp.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a JSONObject in a chain: {@code new JsonBuilder(obj).put(k, v)...build()}; a value that
 * cannot be put is logged and left out.
 */
public class JsonBuilder {

    private static final String TAG = "JsonBuilder";

    private final JSONObject json;

    /** Puts into {@code json}; a null one starts a new object. */
    public JsonBuilder(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /** Sets one key; a null value removes it (JSONObject's rule). */
    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "put: " + key + " = " + value, e);
        }
        return this;
    }

    /** The object the values were put into. */
    public JSONObject build() {
        return json;
    }
}

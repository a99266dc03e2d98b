package com.galtenor.kxqp.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of a statistics event's parameters:
 * {@code ParamsBuilder.getInstance().start().put(k, v)...build()}.
 */
public class ParamsBuilder {

    private static final String TAG = "ParamsBuilder";
    private static final ParamsBuilder INSTANCE = new ParamsBuilder();

    private final JSONObject params = new JSONObject();

    private ParamsBuilder() {
    }

    public static ParamsBuilder getInstance() {
        return INSTANCE;
    }

    /** Returns a new, empty builder, so concurrent callers never share parameters. */
    public ParamsBuilder start() {
        return new ParamsBuilder();
    }

    /** Sets one parameter; a null value removes it. */
    public ParamsBuilder put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "put: " + key + " = " + value, e);
        }
        return this;
    }

    /** The parameters as a JSON object text. */
    public String build() {
        return params.toString();
    }
}

package com.example.bytedancebi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one analytics event key by key; {@link #apply(String)} hands it to {@link BiManager}.
 */
public class BiReport {

    private static final String TAG = "BiReport";

    private final JSONObject params = new JSONObject();

    private BiReport() {
    }

    /** Returns a new, empty report. */
    public static BiReport getInstance() {
        return new BiReport();
    }

    /** Sets one parameter; a null value removes it. */
    public BiReport putKey(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "putKey: " + key + " = " + value, e);
        }
        return this;
    }

    /** Sends the parameters set so far as the event {@code eventName}. */
    public void apply(String eventName) {
        JSONObject copy;
        try {
            copy = new JSONObject(params.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        BiManager.reportEventV3(eventName, copy);
    }
}

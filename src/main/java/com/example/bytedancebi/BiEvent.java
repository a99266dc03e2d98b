package com.example.bytedancebi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event under construction; {@link #report(String)} hands it to
 * {@link BiManager}. It may be reported more than once.
 */
public class BiEvent {

    private static final String TAG = "BiEvent";

    private final JSONObject params = new JSONObject();

    private BiEvent() {
    }

    public static BiEvent create() {
        return new BiEvent();
    }

    /** Sets one parameter; a null value removes it. */
    public BiEvent put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "put: " + key + " = " + value, e);
        }
        return this;
    }

    /** Reports the parameters set so far as the event {@code eventName}. */
    public void report(String eventName) {
        JSONObject copy;
        try {
            copy = new JSONObject(params.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        BiManager.reportEventV3(eventName, copy);
    }
}

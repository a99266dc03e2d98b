package com.example.bytedancebi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the parameters of one analytics event and hands the event to {@link BiManager}.
 * A builder may be sent more than once; its parameters stay until overwritten.
 */
public class BiEventBuilder {

    private static final String TAG = "BiEventBuilder";

    /** Set while a launch starts from the install fallback page; launch events report it. */
    public static boolean launchFromInstallPage = false;

    private final JSONObject params = new JSONObject();

    private BiEventBuilder() {
    }

    public static BiEventBuilder create() {
        return new BiEventBuilder();
    }

    /** Sets one parameter; a null value removes it. */
    public BiEventBuilder put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "put: " + key + " = " + value, e);
        }
        return this;
    }

    /** Sends the parameters collected so far as the event {@code eventName}. */
    public void send(String eventName) {
        JSONObject copy;
        try {
            copy = new JSONObject(params.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        BiManager.reportEventV3(eventName, copy);
    }

    /** Reports a click on {@code view} in page {@code page} as a "da_click" event. */
    public void sendEvent(String page, String view) {
        put("da_activity", page).put("da_view", view).send("da_click");
    }

    /** Reports the exposure of element {@code view} on ad position {@code position}. */
    public void trackShow(String position, String view) {
        put("da_activity", position).put("da_view", view).send("da_view_exposure");
    }

    /** Reports a click on element {@code view} on ad position {@code position}. */
    public void trackClick(String position, String view) {
        put("da_activity", position).put("da_view", view).send("da_click");
    }

    /** Reports that a clone's native library directory lacks a library the host copy has. */
    public void reportMissingSo() {
        put("da_so_name", "libtrace-canary.so").send("da_missing_so");
    }
}

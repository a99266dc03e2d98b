package com.android.push.core;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * JSON of the push layer: reads a click's payload, and builds the registration report that the
 * socket sends to the push server.
 */
public class PayloadParser {

    private static final String TAG = "ZMPush";
    private static final Gson GSON = new Gson();

    /** The payload in json, or null when json is blank or not a payload. */
    public static PushPayload parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, PushPayload.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "parse: " + e);
            return null;
        }
    }

    /**
     * The registration report: {"uqid", "package", "manufacturer" (the platform), "push_id" (the
     * token), "action", "message"}.
     */
    public static String build(String uqId, String packageName, PushResult result) {
        JsonObject json = new JsonObject();
        json.addProperty("uqid", uqId);
        json.addProperty("package", packageName);
        if (result != null) {
            json.addProperty("manufacturer", result.getPlatformName());
            json.addProperty("push_id", result.getData());
            json.addProperty("action", result.getAction());
            json.addProperty("message", result.getMessage());
        }
        return json.toString();
    }
}

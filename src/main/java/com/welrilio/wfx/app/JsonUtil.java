package com.welrilio.wfx.app;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns a request's parameter map into the JSON object that is encrypted and sent.
 */
public class JsonUtil {

    /** One JSON field per map entry, in the map's order; a null map gives an empty object. */
    public static JSONObject toJson(Map<String, Object> params) {
        if (params == null) {
            return new JSONObject();
        }
        return new JSONObject(params);
    }
}

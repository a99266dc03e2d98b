package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;

import com.android.abtest.model.AbTestLayer;

import org.json.JSONObject;

/**
 * The A/B test layer the server put this install in: the "abtest_layer" field of the global config
 * the server sends (stored in "global_config_from_server"/"config_value").
 */
public class AbTestLayerUtil {

    private static final String CONFIG_PREFS = "global_config_from_server";
    private static final String CONFIG_KEY = "config_value";
    private static final String LAYER_KEY = "abtest_layer";

    private AbTestLayerUtil() {
    }

    /** The layer from the server's config, or null when the server has put this install in none. */
    public static AbTestLayer getAbTestLayer(Context context) {
        if (context == null) {
            return null;
        }
        String raw = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(CONFIG_KEY, "");
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(raw);
            if (!config.has(LAYER_KEY)) {
                return null;
            }
            return new AbTestLayer(config.getInt(LAYER_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

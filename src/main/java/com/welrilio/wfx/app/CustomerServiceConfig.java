package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The customer-service chat config: takes the "customer_service" object of the server's global
 * config and stores its chat URL where the contact pages read it ("customer_service_info").
 */
public class CustomerServiceConfig {

    private static final String CONFIG_PREFS = "global_config_from_server";
    private static final String CONFIG_KEY = "config_value";
    private static final String SERVICE_PREFS = "customer_service_info";

    private static final CustomerServiceConfig INSTANCE = new CustomerServiceConfig();

    private Context context;

    private CustomerServiceConfig() {
    }

    public static CustomerServiceConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /** Copies the chat URL from the stored global config; does nothing before init or without one. */
    public void pullConfig() {
        if (context == null) {
            return;
        }
        String raw = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(CONFIG_KEY, "");
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        try {
            JSONObject service = new JSONObject(raw).optJSONObject("customer_service");
            if (service == null) {
                return;
            }
            context.getSharedPreferences(SERVICE_PREFS, Context.MODE_PRIVATE).edit()
                    .putString("to_chat_url", service.optString("to_chat_url", ""))
                    .putLong("customer_service_update_time", System.currentTimeMillis())
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

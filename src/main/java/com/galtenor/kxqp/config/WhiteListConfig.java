package com.galtenor.kxqp.config;

import android.content.Context;

import com.galtenor.dualaid.common.SpM;

import org.json.JSONObject;

/**
 * Whether the task-manager white list is on: the "task_white_list_enabled" switch of the global
 * config the server sends (stored in "global_config_from_server"/"config_value"), off when unset.
 * Then only white-listed clones keep running when another one starts.
 */
public class WhiteListConfig {

    private WhiteListConfig() {
    }

    public static boolean isEnabled(Context context) {
        try {
            return new JSONObject(SpM.getString(context, "global_config_from_server", "config_value", "{}"))
                    .optBoolean("task_white_list_enabled", false);
        } catch (Exception e) {
            return false;
        }
    }
}

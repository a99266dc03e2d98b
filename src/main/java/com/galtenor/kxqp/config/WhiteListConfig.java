package com.galtenor.kxqp.config;

import android.content.Context;

import com.galtenor.dualaid.common.SpM;

/**
 * Whether the task-manager white list is on ("app_info"/"task_white_list_enabled", off by
 * default): then only white-listed clones keep running when another one starts.
 */
public class WhiteListConfig {

    private WhiteListConfig() {
    }

    public static boolean isEnabled(Context context) {
        return SpM.getBoolean(context, "app_info", "task_white_list_enabled", false);
    }
}

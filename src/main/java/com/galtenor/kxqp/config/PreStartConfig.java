package com.galtenor.kxqp.config;

import android.content.Context;

import com.galtenor.dualaid.common.SpM;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * Whether the local pre-start rule applies (pre-starting the Kuaishou apps) when the server sends
 * no pre-start list; on unless turned off in "app_info"/"default_pre_start".
 */
public class PreStartConfig {

    private PreStartConfig() {
    }

    public static boolean isDefaultPreStart() {
        Context context = ContextHolder.getContext();
        return context == null || SpM.getBoolean(context, "app_info", "default_pre_start", true);
    }
}

package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.google.gson.Gson;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.SpHelper;

/**
 * Settings read at launch time: the swipe mode of the home screen, the VIP dialog shown over a
 * clone, and the global config last pulled from the server.
 */
public class SwipeConfig {

    private static final String TAG = "SwipeConfig";
    private static final String SP_FILE = "swipe_config";

    private static String cachedConfigText;
    private static GlobalConfigBean cachedConfig;

    private SwipeConfig() {
    }

    /** The application context. */
    public static Context getContext() {
        return ContextHolder.getContext();
    }

    /** The home screen's swipe mode ("swipe_config"/"swipe_mode", 0 by default). */
    public static int getSwipeMode(Context context) {
        return SpM.getInt(context, SP_FILE, "swipe_mode", 0);
    }

    /** Whether the VIP dialog over a started clone is switched on ("swipe_config"/"vip_dialog_enabled"). */
    public static boolean isVipDialogEnabled() {
        Context context = getContext();
        return context != null && SpM.getBoolean(context, SP_FILE, "vip_dialog_enabled", false);
    }

    /** Whether this user may be shown VIP offers (the pay page is enabled). */
    public static boolean isVipDialogAllowed(Context context) {
        return ContextHolder.isPayPageEnabled(context);
    }

    /** The global config last pulled from the server, or null when none was stored. */
    public static synchronized GlobalConfigBean getGlobalConfig(Context context) {
        String text = SpHelper.getString(context, "global_config_from_server", "config_value_all", "");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (!text.equals(cachedConfigText)) {
            try {
                cachedConfig = new Gson().fromJson(text, GlobalConfigBean.class);
                cachedConfigText = text;
            } catch (Exception e) {
                Log.w(TAG, "getGlobalConfig: " + e);
                return null;
            }
        }
        return cachedConfig;
    }
}

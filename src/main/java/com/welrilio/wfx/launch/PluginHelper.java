package com.welrilio.wfx.launch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.manager.PluginManager;

import java.io.File;

/**
 * Which plugin the platform puts into a cloned app, and whether it is on (PlatSdk installs the
 * WeChat plugin kept by PluginManager into WeChat clones).
 */
public class PluginHelper {
    private static final String TAG = "PluginHelper";
    private static final String PLUGIN_HOST_PKG = "com.tencent.mm";

    private PluginHelper() {
    }

    /**
     * The plugin file (as a file:// uri) the clone of pkg in space uid runs with, or null when it
     * has none: only WeChat takes the plugin, and only once it was downloaded.
     */
    public static String getPlugin(String pkg, int uid) {
        Context context = ContextHolder.getAppContext();
        if (context == null || !TextUtils.equals(PLUGIN_HOST_PKG, pkg) || !PluginManager.pluginExists(context)) {
            return null;
        }
        return Uri.fromFile(new File(PluginManager.getPluginPath(context))).toString();
    }

    /**
     * Whether the plugin (named pluginName) is active in the clone of pkg in space uid: the clone
     * has it, it is not switched off, and the space is not guarded against it.
     */
    public static boolean isPluginEnabled(String pkg, int uid, String pluginName) {
        Context context = ContextHolder.getAppContext();
        boolean enabled = context != null && getPlugin(pkg, uid) != null
                && !PluginManager.isDisabled(context)
                && !PluginManager.shouldGuard(context, uid, pkg);
        Log.d(TAG, "isPluginEnabled: " + pluginName + " in " + pkg + "/" + uid + " = " + enabled);
        return enabled;
    }
}

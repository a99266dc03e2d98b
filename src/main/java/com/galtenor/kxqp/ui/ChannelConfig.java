package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrilio.wfx.launch.ContextHolder;

/**
 * What the channel this build is published in allows, from the manifest meta-data
 * "market_channel" (an app-market build) and "plugin_channel" (a build that ships the WeChat
 * plugin); both off when absent.
 */
public class ChannelConfig {

    private ChannelConfig() {
    }

    public static boolean isMarketChannel() {
        return getMetaBoolean("market_channel");
    }

    public static boolean isPluginChannel() {
        return getMetaBoolean("plugin_channel");
    }

    private static boolean getMetaBoolean(String name) {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta != null && meta.getBoolean(name, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

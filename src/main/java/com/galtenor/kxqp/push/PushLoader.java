/*
 * Decides whether a vendor push SDK should be loaded for a channel, then drives its loading,
 * initialization and connection through PushChannel and HmsPushHelper. A channel qualifies only
 * when PushChannel enables it and its name, ignoring case, is oppo, meizu, huawei or vivo.
 * loadPushSdk loads the channel's jar and loader class, then initializes the channel if an agent
 * is returned. initPushSdk and connectToHMSAgent act only on the default channel.
 */
package com.galtenor.kxqp.push;

import android.content.Context;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.ui.InitialData;

public class PushLoader {

    private static final String TAG = "PushLoader";

    /**
     * 是否需要加载push
     */
    public static boolean needLoadPush(String channel) {
        // An enabled channel outside the four names returns false, and so does a disabled channel
        // among them.
        boolean need = PushChannel.getInstance().isChannelEnabled(channel);
        if (need && ("oppo".equalsIgnoreCase(channel) || "meizu".equalsIgnoreCase(channel)
                || "huawei".equalsIgnoreCase(channel) || "vivo".equalsIgnoreCase(channel))) {
            return true;
        } else {
            return false;
        }
    }

    public static void loadPushSdk(Context context) {
        loadPushSdk(context, PushChannel.getInstance().getDefaultChannel());
    }

    public static void loadPushSdk(Context context, String channel) {
        Log.d(TAG, "loadPushSdk: " + channel);
        PushChannel pushChannel = PushChannel.getInstance();
        if (needLoadPush(channel)) {
            String jarPath = pushChannel.getJarPath(channel);
            String pushLoaderClass = pushChannel.getLoaderClass(channel);
            InitialData.getInstance(context).loadDynamicJar(jarPath, pushLoaderClass);
            // The channel is initialized only when the agent lookup returns non-null after the jar
            // load.
            if (HmsPushHelper.getAgent(context) != null) {
                pushChannel.initChannel(context, channel);
            }
        } else {
            Log.d(TAG, "not need");
        }
    }

    public static void initPushSdk(Context context) {
        Log.d(TAG, "initPushSdk: ");
        String channel = PushChannel.getInstance().getDefaultChannel();
        // huawei passes even when PushChannel has it disabled, as long as an agent is present.
        if ((needLoadPush(channel) || "huawei".equalsIgnoreCase(channel)) && HmsPushHelper.getAgent(context) != null) {
            HmsPushHelper.initAgent(context);
        }
    }

    public static void connectToHMSAgent(Context context) {
        Log.d(TAG, "connectToHMSAgent: ");
        String channel = PushChannel.getInstance().getDefaultChannel();
        if ("huawei".equalsIgnoreCase(channel)) {
            HmsPushHelper.connectAgent(context);
        }
    }

    /**
     * 是否为厂商推送
     */
    public static boolean checkIsManufacturerPush(Context context, int pushId) {
        // A stored 1 under push_config/pushId_<id> marks manufacturer push. A missing key reads as
        // 0 and gives false.
        return SpM.getInt(context, "push_config", "pushId_" + pushId, 0) == 1;
    }
}

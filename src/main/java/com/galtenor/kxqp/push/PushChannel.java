package com.galtenor.kxqp.push;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.util.ClassLoaderHelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The push channels of the dynamic-jar push (one jar per maker, "push_&lt;channel&gt;" in the app's
 * jar folder): which channel this device uses, where its jar and its entry class are, and the
 * entry's start.
 */
public class PushChannel {

    private static final String TAG = "PushChannel";
    private static final PushChannel INSTANCE = new PushChannel();
    private static final List<String> CHANNELS = Arrays.asList("huawei", "oppo", "vivo", "meizu", "xiaomi");

    public static PushChannel getInstance() {
        return INSTANCE;
    }

    /** The device maker's channel (lower-case Build.MANUFACTURER). */
    public String getDefaultChannel() {
        return NetworkUtil.getPushChannel();
    }

    /** Whether channel is one the dynamic-jar push has a jar for. */
    public boolean isChannelEnabled(String channel) {
        return channel != null && CHANNELS.contains(channel.toLowerCase());
    }

    /** The name of the channel's jar (InitialData resolves it in the jar folder). */
    public String getJarPath(String channel) {
        return "push_" + channel.toLowerCase();
    }

    /** The entry class in the channel's jar. */
    public String getLoaderClass(String channel) {
        return "com.galtenor.kxqp.push." + channel.toLowerCase() + ".PushEntry";
    }

    /** Calls the static init(Context) of the channel's entry class, when that is loaded. */
    public void initChannel(Context context, String channel) {
        Class<?> entry = ClassLoaderHelper.loadClass(getLoaderClass(channel));
        if (entry == null) {
            Log.d(TAG, "initChannel: no entry for " + channel);
            return;
        }
        try {
            Method init = entry.getMethod("init", Context.class);
            init.invoke(null, context);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "initChannel: " + channel + " " + e);
        }
    }
}

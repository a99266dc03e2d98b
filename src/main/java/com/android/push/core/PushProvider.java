package com.android.push.core;

import android.content.Context;

/**
 * One maker's push service as PushManager sees it: its name, whether it serves this device, and
 * its registration, whose result it hands to {@link PushReporter}.
 */
public interface PushProvider {

    /** The platform's name: "xiaomi", "huawei", "honor", "oppo" or "vivo". */
    String getPlatformName();

    /** Whether the platform can show notification-bar messages on this device. */
    boolean isNotificationSupported(Context context);

    /** Whether the platform can deliver pass-through messages on this device. */
    boolean isPassThroughSupported(Context context);

    /** Registers with the platform; the token (or the failure) goes to PushReporter.report. */
    void register(Context context, PushType type);
}

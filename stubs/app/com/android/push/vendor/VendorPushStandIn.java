package com.android.push.vendor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.push.core.PushProvider;
import com.android.push.core.PushReporter;
import com.android.push.core.PushResult;
import com.android.push.core.PushType;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the makers' push SDKs (Xiaomi, Huawei, Honor, OPPO, vivo), which can't be had
 * here: a platform serves the devices whose Build.MANUFACTURER is one of its makers, and
 * registering hands back a token (made once and kept in the "push_stand_in" preferences) through
 * PushReporter, as the SDKs' register callbacks do. No messages come through it.
 */
public abstract class VendorPushStandIn implements PushProvider {

    private final String platformName;
    private final String[] makers;

    protected VendorPushStandIn(String platformName, String... makers) {
        this.platformName = platformName;
        this.makers = makers;
    }

    @Override
    public String getPlatformName() {
        return platformName;
    }

    @Override
    public boolean isNotificationSupported(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String m : makers) {
            if (m.equals(maker)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPassThroughSupported(Context context) {
        return isNotificationSupported(context);
    }

    @Override
    public void register(Context context, PushType type) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString(platformName, null);
        if (token == null) {
            token = platformName + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platformName, token).apply();
        }
        PushReporter.report(context, new PushResult("注册", platformName, token, null));
    }
}

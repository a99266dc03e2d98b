package com.welrilio.wfx.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welrilio.wfx.info.PhoneInfoUser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The feedback layer's set-up: init(context) keeps the application context and gathers, once, the
 * device facts each feedback is sent with (brand, model, Android version, app version, device id).
 */
public class SdkManager {

    private static volatile SdkManager instance;

    private Context appContext;
    private Map<String, String> deviceInfo = Collections.emptyMap();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /** Gathers the device facts; later calls do nothing. */
    public synchronized void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Map<String, String> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND == null ? "" : Build.BRAND);
        info.put("model", Build.MODEL == null ? "" : Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        info.put("appVersion", appVersionName(appContext));
        info.put("aid", PhoneInfoUser.getAid(appContext));
        deviceInfo = Collections.unmodifiableMap(info);
    }

    /** The device facts gathered by {@link #init(Context)}; empty before it. */
    public synchronized Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    private static String appVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

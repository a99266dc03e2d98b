package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Package infos of apps installed on the device, looked up once and then kept.
 */
public class PackageCache {

    private static final Map<String, PackageInfo> CACHE = new HashMap<>();

    private PackageCache() {
    }

    /** The device's package info for {@code pkg}, or null when it is not installed. */
    public static synchronized PackageInfo getPackageInfo(String pkg) {
        if (pkg == null) {
            return null;
        }
        PackageInfo info = CACHE.get(pkg);
        if (info == null) {
            Context context = SwipeConfig.getContext();
            if (context == null) {
                return null;
            }
            try {
                info = context.getPackageManager().getPackageInfo(pkg, 0);
                CACHE.put(pkg, info);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return info;
    }
}

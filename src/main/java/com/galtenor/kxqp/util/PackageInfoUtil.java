package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Package info of packages installed on the device, with a per-process cache of the lookups, and
 * the apk path a package info points at.
 */
public class PackageInfoUtil {

    /** Last lookup result per package; a null value records a package that was not found. */
    private static final Map<String, PackageInfo> CACHE = new HashMap<>();

    private PackageInfoUtil() {
    }

    /** The installed package's info, from the cache when it was looked up before; null when absent. */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        synchronized (CACHE) {
            if (CACHE.containsKey(pkg)) {
                return CACHE.get(pkg);
            }
        }
        return fetchPackageInfo(context, pkg, true);
    }

    /**
     * Asks the package manager for the package's info, bypassing the cache; with updateCache the
     * answer replaces the cached one. Null when the package is not installed.
     */
    public static PackageInfo fetchPackageInfo(Context context, String pkg, boolean updateCache) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("PackageInfoUtil", "fetchPackageInfo: not installed " + pkg);
        }
        if (updateCache) {
            synchronized (CACHE) {
                CACHE.put(pkg, info);
            }
        }
        return info;
    }

    /** The path of the package's base apk, or null when the info has no application info. */
    public static String getSourceDir(PackageInfo info) {
        if (info == null) {
            return null;
        }
        ApplicationInfo applicationInfo = info.applicationInfo;
        if (applicationInfo == null) {
            return null;
        }
        return !TextUtils.isEmpty(applicationInfo.sourceDir) ? applicationInfo.sourceDir
                : applicationInfo.publicSourceDir;
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps installed on this device as the app sees them: the user apps it may clone, and a
 * cache of PackageInfo by package name that PackageManagerHelper reads first.
 */
public class AppListHelper {

    private static final String TAG = "AppListHelper";

    private static final Map<String, PackageInfo> packageInfos = new ConcurrentHashMap<>();
    private static volatile boolean logEnabled;

    /** Turns on logging of the app lists this helper reads. */
    public static void setEnabled(Context context, boolean enabled) {
        logEnabled = enabled;
    }

    /** The user-installed apps on this device (system apps that were never updated left out). */
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        List<ApplicationInfo> all;
        try {
            all = context.getPackageManager().getInstalledApplications(0);
        } catch (Exception e) {
            Log.e(TAG, "getInstalledApps: " + e);
            return result;
        }
        for (ApplicationInfo info : all) {
            if (!isSystemApp(info)) {
                result.add(info);
            }
        }
        if (logEnabled) {
            Log.d(TAG, "getInstalledApps: " + result.size());
        }
        return result;
    }

    /** The user apps that have a launcher entry and are not this app: what can be cloned. */
    public static List<ApplicationInfo> getAppList(Context context) {
        List<ApplicationInfo> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : getInstalledApps(context)) {
            if (TextUtils.equals(info.packageName, context.getPackageName())) {
                continue;
            }
            Intent launch = pm.getLaunchIntentForPackage(info.packageName);
            if (launch != null) {
                result.add(info);
            }
        }
        if (logEnabled) {
            Log.d(TAG, "getAppList: " + result.size());
        }
        return result;
    }

    /** Whether an app is left out of the app's lists: system apps and this app itself. */
    public static boolean isFilteredApp(ApplicationInfo info) {
        if (info == null) {
            return true;
        }
        Context context = ContextHolder.getAppContext();
        return isSystemApp(info) || (context != null && TextUtils.equals(info.packageName, context.getPackageName()));
    }

    /** Same test as {@link #isFilteredApp}. */
    public static boolean isExcluded(ApplicationInfo info) {
        return isFilteredApp(info);
    }

    /**
     * The PackageInfo of an installed package: from the cache, else from PackageManager (with
     * meta-data and signatures) and then cached. Null when it is not installed.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageInfo info = packageInfos.get(packageName);
        if (info != null) {
            return info;
        }
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        packageInfos.put(packageName, info);
        return info;
    }

    public static void putPackageInfo(String packageName, PackageInfo packageInfo) {
        if (!TextUtils.isEmpty(packageName) && packageInfo != null) {
            packageInfos.put(packageName, packageInfo);
        }
    }

    /** A boolean flag kept in the given prefs file (false when unset). */
    public static boolean getFlag(Context context, String file, String key) {
        return SpHelper.getBoolean(context, file, key, false);
    }

    private static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
    }
}

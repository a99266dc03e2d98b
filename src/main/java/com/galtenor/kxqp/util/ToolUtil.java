package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Package and storage helpers over the system PackageManager: labels, icons and apk paths of
 * installed apps, what an apk file contains, and whether shared storage can be used.
 */
public class ToolUtil {

    private static final String TAG = "ToolUtil";
    /** Free space shared storage needs before it counts as usable for caching. */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /** Shared storage is mounted and writable. */
    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Shared storage is writable and has at least 10 MB free. */
    public static boolean hasFreeStorage() {
        if (!isStorageReady()) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (Exception e) {
            Log.w(TAG, "hasFreeStorage: " + e);
            return false;
        }
    }

    /** The label of an installed package, or null when it is not installed. */
    public static String getAppLabelOf(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            return getAppLabelFor(pm.getApplicationInfo(pkg, 0), pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppLabelOfInfo(Context context, ApplicationInfo info) {
        return context == null ? null : getAppLabelFor(info, context.getPackageManager());
    }

    public static String getAppLabelFor(ApplicationInfo info, PackageManager pm) {
        if (info == null || pm == null) {
            return null;
        }
        CharSequence label = info.loadLabel(pm);
        return label != null ? label.toString().trim() : info.packageName;
    }

    public static String getAppLabelFor(ResolveInfo info, PackageManager pm) {
        if (info == null || pm == null) {
            return null;
        }
        CharSequence label = info.loadLabel(pm);
        return label != null ? label.toString().trim() : null;
    }

    public static Drawable getAppIconFor(ApplicationInfo info, PackageManager pm) {
        return info == null || pm == null ? null : info.loadIcon(pm);
    }

    public static Drawable getAppIconFor(ResolveInfo info, PackageManager pm) {
        return info == null || pm == null ? null : info.loadIcon(pm);
    }

    /** The icon of an installed package, or null when it is not installed. */
    public static Drawable getAppIconOf(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The directory the app's apk is installed in. */
    public static String getApkFilePath(ApplicationInfo info) {
        String apk = getInstalledApkPath(info);
        return apk == null ? null : new File(apk).getParent();
    }

    /** The app's installed apk (sourceDir, else publicSourceDir). */
    public static String getInstalledApkPath(ApplicationInfo info) {
        if (info == null) {
            return null;
        }
        return !TextUtils.isEmpty(info.sourceDir) ? info.sourceDir : info.publicSourceDir;
    }

    /** The package name inside an apk file, or null when it cannot be read. */
    public static String getPkgNameOfApk(Context context, String apkPath) {
        PackageInfo info = getPackageInfoOf(context, apkPath);
        return info != null ? info.packageName : null;
    }

    /** The PackageInfo of an apk file (its applicationInfo paths set to the file), or null. */
    public static PackageInfo getPackageInfoOf(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }
}

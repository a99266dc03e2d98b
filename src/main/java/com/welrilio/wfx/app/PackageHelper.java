package com.welrilio.wfx.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welrilio.wfx.launch.ContextHolder;

import java.io.File;

/**
 * Reads apps installed on the device and apk files (path, version, label, native library dir)
 * for the 64-bit apk checks.
 */
public class PackageHelper {
    /**
     * Login activities by login type, as GameUtil.LOGIN_ACTIVITIES orders them (3: WeChat, 4: QQ);
     * a leading "." is relative to the package, "|" separates alternatives.
     */
    private static final String[] LOGIN_ACTIVITIES = new String[]{
            "com.facebook.FacebookActivity",
            "com.twitter.sdk.android.core.identity.OAuthActivity",
            "com.evernote.client.android.login.EvernoteLoginActivity",
            ".wxapi.WXEntryActivity",
            ".login.QQSSOActivity|com.tencent.tauth.AuthActivity|.login.QQAuthActivity|com.tencent.connect.common.AssistActivity",
            ".ResultActivity",
            "com.weibo.game.sdk.core.SinaGameSDKActivity"
    };

    private static PackageHelper instance;

    private Context context;

    private PackageHelper() {
    }

    public static synchronized PackageHelper getInstance() {
        if (instance == null) {
            instance = new PackageHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The apk path of pkg as installed on the device, or null. */
    public String findApkPath(String pkg) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        return ctx != null ? getApkPath(ctx, pkg) : null;
    }

    /** Whether the installed app pkg declares a login activity of the given type (see above). */
    public boolean hasLoginType(Context context, String pkg, int type) {
        if (context == null || TextUtils.isEmpty(pkg) || type < 0 || type >= LOGIN_ACTIVITIES.length) {
            return false;
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        if (info == null || info.activities == null) {
            return false;
        }
        for (String name : LOGIN_ACTIVITIES[type].split("\\|")) {
            String full = name.startsWith(".") ? pkg + name : name;
            for (ActivityInfo activity : info.activities) {
                if (full.equals(activity.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The apk path of pkg as installed on the device, or null when it is not installed. */
    public static String getApkPath(Context context, String pkg) {
        ApplicationInfo info = getInstalledAppInfo(context, pkg);
        return info != null ? info.sourceDir : null;
    }

    public static boolean isInstalled(Context context, String pkg) {
        return getInstalledAppInfo(context, pkg) != null;
    }

    /** The version code of pkg as installed on the device, or -1. */
    public static int getInstalledVersionCode(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getNativeLibraryDir(ApplicationInfo info) {
        return info != null ? info.nativeLibraryDir : null;
    }

    public static String getSourceDir(PackageInfo info) {
        return info != null && info.applicationInfo != null ? info.applicationInfo.sourceDir : null;
    }

    /** Whether the clone engine's package manager can be asked (the engine is loaded). */
    public static boolean hasVirtualPackageManager() {
        return ContextHolder.isVmReady();
    }

    /**
     * Whether path (a file or a folder) stands for a folder of split apks: its folder holds more
     * than one .apk file.
     */
    public static boolean isApkDirMode(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.isDirectory() ? file : file.getParentFile();
        if (dir == null) {
            return false;
        }
        File[] apks = dir.listFiles((d, name) -> name.endsWith(".apk"));
        return apks != null && apks.length > 1;
    }

    /** The version code of the apk at path (a file, or a folder holding base.apk), or 0. */
    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = getArchiveInfo(context, path);
        return info != null ? info.versionCode : 0;
    }

    /** The label of the app installed on the device as pkg, or "". */
    public static String getAppLabel(Context context, String pkg) {
        ApplicationInfo info = getInstalledAppInfo(context, pkg);
        if (info == null) {
            return "";
        }
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : "";
    }

    /** The label of the apk at path, or "". */
    public static String getApkLabel(Context context, String path) {
        PackageInfo info = getArchiveInfo(context, path);
        if (info == null || info.applicationInfo == null) {
            return "";
        }
        CharSequence label = info.applicationInfo.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : "";
    }

    private static ApplicationInfo getInstalledAppInfo(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo getArchiveInfo(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            File base = new File(file, "base.apk");
            File[] apks = file.listFiles((d, name) -> name.endsWith(".apk"));
            file = base.isFile() || apks == null || apks.length == 0 ? base : apks[0];
        }
        if (!file.isFile()) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = file.getAbsolutePath();
                info.applicationInfo.publicSourceDir = file.getAbsolutePath();
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}

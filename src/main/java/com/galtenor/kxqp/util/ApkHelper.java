package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.galtenor.dualaid.common.SpM;
import com.welrilio.wfx.app.launch.Arm64Manager;

import java.io.File;

/**
 * Where the platform keeps the APKs it installs clones from, and what they suit: the "normal"
 * copy in the data dir (dataDir/packages/&lt;pkg&gt;-1 or -2), the "mirror" copy fetched to the
 * resource dir, their versions, ABI match and login import needs. Built on Arm64Manager.
 */
public class ApkHelper {

    private static final String SP_FILE = "inner_app";

    private ApkHelper() {
    }

    /** The platform's APK dir, or the dir of {@code pkg} in it; a null pkg gives the root. */
    public static String getApkDir(Context context, String pkg) {
        return Arm64Manager.getPackagePath(context, pkg);
    }

    /** The normal copy of {@code pkg} in use. */
    public static String getNormalApkPath(Context context, String pkg) {
        return Arm64Manager.getInnerApkPath(context, pkg);
    }

    /** The slot a newer normal copy is written to: the one of -1/-2 that is not in use. */
    public static String getNewNormalApkPath(Context context, String pkg) {
        String current = getNormalApkPath(context, pkg);
        String first = Arm64Manager.getInnerApkPath1(context, pkg);
        String firstDir = Arm64Manager.getPackagePath(context, pkg) + "-1" + File.separator;
        boolean usingFirst = !TextUtils.isEmpty(current)
                && (TextUtils.equals(current, first) || current.startsWith(firstDir)
                || (current + File.separator).equals(firstDir));
        return usingFirst ? Arm64Manager.getInnerApkPath2(context, pkg) : first;
    }

    /** Makes {@code path} the normal copy of {@code pkg}, with its version. */
    public static void setNormalApkPath(Context context, String pkg, String path) {
        Arm64Manager.setLastInnerApkVersion(context, pkg, readVersionCode(context, path));
        Arm64Manager.setLastInnerApkPath(context, pkg, path);
    }

    /** Version code of the normal copy, or -1 when there is none. */
    public static int getNormalApkVersion(Context context, String pkg) {
        int version = Arm64Manager.getLastInnerApkVersion(context, pkg);
        if (version <= 0) {
            version = readVersionCode(context, getNormalApkPath(context, pkg));
        }
        return version;
    }

    /** The mirror copy of {@code pkg} in the resource dir. */
    public static String getMirrorApkPath(Context context, String pkg) {
        return Arm64Manager.getSdApkPath(context, pkg);
    }

    public static boolean hasMirrorApk(Context context, String pkg) {
        String path = getMirrorApkPath(context, pkg);
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Whether the native code of the APK at {@code apkPath} runs on the current ABI. */
    public static boolean isAbiMatch(Context context, String pkg, String apkPath) {
        return Arm64Manager.checkArmMatch(context, pkg, apkPath);
    }

    /** Whether the APK at {@code apkPath} cannot run here (its ABI does not match). */
    public static boolean isApkUnsupported(Context context, String pkg, String apkPath) {
        return !isAbiMatch(context, pkg, apkPath);
    }

    /** Whether {@code pkg} in space {@code uid} logs in through WeChat. */
    public static boolean needWxLogin(Context context, String pkg, int uid) {
        return Arm64Manager.isImportWxLogin(context, pkg, uid);
    }

    /** Whether {@code pkg} in space {@code uid} logs in through QQ. */
    public static boolean needQqLogin(Context context, String pkg, int uid) {
        return Arm64Manager.isImportQQLogin(context, pkg, uid);
    }

    /** Keeps the version installed into the spaces; -1 clears it (after an uninstall). */
    public static void saveInstalledVersion(Context context, String pkg, int uid, int version) {
        Arm64Manager.setMultiAppVersion(context, pkg, uid, version);
    }

    /** Keeps the normal-copy version that was installed as standby into space {@code uid}. */
    public static void saveStandbyVersion(Context context, String pkg, int uid, int version) {
        SpM.putInt(context, SP_FILE, "standby_app_version_" + pkg + "_" + uid, version);
    }

    private static int readVersionCode(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return -1;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null ? info.versionCode : -1;
    }
}

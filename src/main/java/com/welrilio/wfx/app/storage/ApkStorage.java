package com.welrilio.wfx.app.storage;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.util.FileUtil;

import java.io.File;

/**
 * Where the app keeps apk files of the apps it clones, all under {@code <dataDir>/packages/}:
 * {@code <pkg>/} for the apk in use, {@code <pkg>/<uid>/} per space and {@code downloadDir/<pkg>/}
 * for downloads. Every directory path ends with '/'.
 */
public class ApkStorage {

    private static final String TAG = "ApkStorage";

    private static String root(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "packages" + File.separator;
    }

    /** The directory holding the package's apk in use ({@code base.apk}). */
    public static String getPkgDir(Context context, String pkg) {
        return root(context) + pkg + File.separator;
    }

    /** Same directory as {@link #getPkgDir}: the target of a finished download. */
    public static String getPackageApkDir(Context context, String pkg) {
        return getPkgDir(context, pkg);
    }

    /** The package's directory for space uid. */
    public static String getAppDir(Context context, String pkg, int uid) {
        return getPkgDir(context, pkg) + uid + File.separator;
    }

    /** Same directory as {@link #getAppDir}: the apk installed "in data" for space uid. */
    public static String getDataApkDir(Context context, String pkg, int uid) {
        return getAppDir(context, pkg, uid);
    }

    /** The package's download directory ({@code packages/downloadDir/<pkg>/}). */
    public static String getDownloadDir(Context context, String pkg) {
        return root(context) + "downloadDir" + File.separator + pkg + File.separator;
    }

    /** Same directory as {@link #getDownloadDir}: where a download is written before it is checked. */
    public static String getApkStorageDir(Context context, String pkg) {
        return getDownloadDir(context, pkg);
    }

    /** Deletes the package's download directory with everything in it. */
    public static void cleanDownloadDir(Context context, String pkg) {
        File dir = new File(getDownloadDir(context, pkg));
        if (dir.exists()) {
            FileUtil.deleteAll(dir);
        }
        Log.d(TAG, "cleanDownloadDir: " + pkg + ", exists = " + dir.exists());
    }

    /**
     * Makes sure the package directory holds {@code fileName}: a downloaded copy is copied over
     * when the directory has none. True when the file is there afterwards.
     */
    public static boolean checkNeedCopyApk(Context context, String pkg, String fileName) {
        File target = new File(getPkgDir(context, pkg), fileName);
        if (target.exists()) {
            return true;
        }
        File source = new File(getDownloadDir(context, pkg), fileName);
        if (!source.exists()) {
            return false;
        }
        boolean copied = FileUtil.copyFile(source.getAbsolutePath(), target.getAbsolutePath());
        Log.d(TAG, "checkNeedCopyApk: " + source + " -> " + target + " = " + copied);
        return copied && target.exists();
    }

    /**
     * Moves {@code source} to {@code target} (note the order: target first), renaming when
     * possible and copying then deleting otherwise. True when the target exists afterwards.
     */
    public static boolean moveApk(File target, File source) {
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (target.exists()) {
            target.delete();
        }
        if (!source.renameTo(target)) {
            if (FileUtil.copyFile(source.getAbsolutePath(), target.getAbsolutePath())) {
                source.delete();
            }
        }
        return target.exists();
    }
}

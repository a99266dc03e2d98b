package com.galtenor.kxqp.stat;

import android.content.Context;
import android.util.Log;

import com.example.bytedancebi.BiEventBuilder;

/**
 * Reports the steps of bringing a clone into use (install started, installed, install failed,
 * start, start failed) to analytics.
 */
public class ActivationReporter {

    private static final String TAG = "ActivationReporter";

    private ActivationReporter() {
    }

    /** A start of {@code pkg} in space {@code uid}; {@code waitStart} when it waited for its install. */
    public static void reportStart(Context context, int uid, String pkg, String apkPath, boolean waitStart) {
        Log.d(TAG, "reportStart: " + pkg + ", " + uid + ", " + waitStart);
        BiEventBuilder.create().put("da_pkg", pkg).put("da_uid", uid).put("da_path", apkPath)
                .put("da_wait_start", waitStart ? 1 : 0).send("da_activation_start");
    }

    /** A start that failed with engine code {@code code}; {@code installed} whether the app is in the space. */
    public static void reportStartFail(Context context, String apkPath, int uid, String pkg, int code, boolean installed) {
        Log.d(TAG, "reportStartFail: " + pkg + ", " + uid + ", " + code + ", " + installed);
        BiEventBuilder.create().put("da_pkg", pkg).put("da_uid", uid).put("da_path", apkPath)
                .put("da_code", code).put("da_installed", installed ? 1 : 0).send("da_activation_start_fail");
    }

    public static void reportInstallStart(Context context, String pkg, int uid, String apkPath) {
        Log.d(TAG, "reportInstallStart: " + pkg + ", " + uid);
        BiEventBuilder.create().put("da_pkg", pkg).put("da_uid", uid).put("da_path", apkPath)
                .send("da_activation_install_start");
    }

    /** {@code iconOnly}: the app had been added as an icon only before this install. */
    public static void reportInstallSuccess(Context context, String pkg, int uid, boolean iconOnly, String apkPath) {
        Log.d(TAG, "reportInstallSuccess: " + pkg + ", " + uid + ", " + iconOnly);
        BiEventBuilder.create().put("da_pkg", pkg).put("da_uid", uid).put("da_path", apkPath)
                .put("da_icon_only", iconOnly ? 1 : 0).send("da_activation_install_success");
    }

    /** An install that failed with engine code {@code code}. */
    public static void reportInstallFail(Context context, String pkg, int uid, boolean iconOnly, String apkPath, int code) {
        Log.d(TAG, "reportInstallFail: " + pkg + ", " + uid + ", " + code);
        BiEventBuilder.create().put("da_pkg", pkg).put("da_uid", uid).put("da_path", apkPath)
                .put("da_icon_only", iconOnly ? 1 : 0).put("da_code", code).send("da_activation_install_fail");
    }
}

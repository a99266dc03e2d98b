package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;
import com.welrilio.wfx.app.launch.Arm64Manager;

/**
 * Steps for clones whose apk this app keeps itself (in its data dir, with a copy on the sd card):
 * bringing the two copies in line before a launch, and the one-time notice before the first start
 * of an app that takes long to start.
 */
public class DataInstallHelper {
    private static final String TAG = "DataInstallHelper";

    /** Result of a step: see the constants of each method. */
    public interface ResultCallback {
        void onResult(int code);
    }

    /**
     * For a clone installed from this app's own apk copy, syncs the data copy with the sd-card
     * copy on a worker thread; then calls back on the main thread with 1 (synced) or 0 (not such a
     * clone).
     */
    public static void install(final Context context, final GaltenorAppInfo info, final ResultCallback callback) {
        ThreadUtil.runOnWorker(() -> {
            int code = 0;
            if (context != null && info != null && AbiManager.isDataApkInstall(context, info)) {
                String pkg = info.getAppPackageName();
                Arm64Manager.syncDataAndSdCard(context, Arm64Manager.getSdApkPath(context, pkg),
                        Arm64Manager.getInnerApkPath(context, pkg), pkg);
                code = 1;
            }
            Log.d(TAG, "install: " + (info != null ? info.getAppPackageName() : null) + ", code = " + code);
            final int result = code;
            ThreadUtil.runOnMain(() -> {
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        });
    }

    /**
     * Before the first start of a slow app in a space, tells the user it will take a while.
     * Calls back 1 to go on (also when no notice is due) or 0 when the user cancels.
     */
    public static void showNotice(Context context, GaltenorAppInfo info, final ResultCallback callback) {
        if (info == null || !LaunchGate.isSpecialPkg(info.getAppPackageName())
                || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            answer(callback, 1);
            return;
        }
        String key = "notice_" + info.getAppPackageName() + "_" + info.getUid();
        if (SpHelper.getBoolean(context, "launch_notice", key, false)) {
            answer(callback, 1);
            return;
        }
        SpHelper.putBoolean(context, "launch_notice", key, true);
        String name = GameUtil.getAppName(context, info.getAppPackageName());
        if (TextUtils.isEmpty(name)) {
            name = info.getAppName();
        }
        new AlertDialogBuilder.DialogBuilder()
                .setContent(String.format(StringResUtil.getString(context, R.string.first_launch_notice), name))
                .setLeftText(StringResUtil.getString(context, R.string.dialog_cancel))
                .setRightText(StringResUtil.getString(context, R.string.first_launch_notice_ok))
                .setCancelable(false)
                .setAutoDismiss(true)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        answer(callback, 0);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        answer(callback, 1);
                    }
                })
                .show(context);
    }

    private static void answer(ResultCallback callback, int code) {
        if (callback != null) {
            callback.onResult(code);
        }
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;

/**
 * Holds a clone launch while a forced update of this app is pending: the update dialog is shown
 * and the launch goes on only if the user declines it.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private static volatile UpdateChecker instance;

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Runs next at once unless a newer forced update is pending and not set aside by the user;
     * then the update dialog shows, cancelling it runs next and confirming starts the update.
     * The offer is dropped afterwards so it is put once.
     */
    public void checkUpdate(final Context context, GaltenorAppInfo info, final Runnable next) {
        VersionChecker checker = VersionChecker.getInstance(context);
        PendingLaunchInfo update = checker.getUpdateInfo();
        boolean blocking = update != null && checker.isForceUpdate(context)
                && !TextUtils.isEmpty(update.getVersionCode())
                && checker.hasNewVersion(update.getVersionCode())
                && !checker.isVersionChecked(context, update.getVersionName());
        Log.d(TAG, "checkUpdate: " + (info != null ? info.getAppPackageName() : null) + ", blocking = " + blocking);
        if (!blocking) {
            if (next != null) {
                next.run();
            }
            return;
        }
        checker.setListener(new VersionChecker.UpdateListener() {
            @Override
            public void onConfirm() {
                ToastUtil.show(context, R.string.dialog_loading);
            }

            @Override
            public void onCancel() {
                if (next != null) {
                    next.run();
                }
            }
        });
        checker.parseServerConfig(context, true);
        checker.setUpdateInfo(null);
    }
}

package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.AppConfigManager;
import com.welrilio.wfx.app.GameUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves a clone that runs in the assistant package back into the app's own engine, in the same
 * space, and records that in the space's app list. Runs in the background and tells the result
 * with a toast.
 */
public final class DataMigrateHelper {

    private static final String TAG = "DataMigrateHelper";

    private DataMigrateHelper() {
    }

    public static void migrate(final Context context, final GaltenorAppInfo appInfo) {
        if (!appInfo.isInAssistant()) {
            ToastUtil.show(context, R.string.data_migrate_not_needed);
            return;
        }
        ThreadUtil.runSerial(new Runnable() {
            @Override
            public void run() {
                final boolean ok = moveToEngine(context, appInfo);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, ok ? R.string.data_migrate_success : R.string.data_migrate_failed);
                    }
                });
            }
        });
    }

    private static boolean moveToEngine(Context context, GaltenorAppInfo appInfo) {
        String pkg = appInfo.getAppPackageName();
        String apkPath = GameUtil.getInstalledApkPath(context, pkg);
        if (TextUtils.isEmpty(apkPath)) {
            apkPath = appInfo.getPath();
        }
        boolean ok = new ApkInstaller.InstallRequestBuilder()
                .setApkPath(apkPath)
                .setUid(appInfo.getUid())
                .setReplace(true)
                .execute(context);
        Log.d(TAG, "migrate: " + pkg + ", uid = " + appInfo.getUid() + ", " + apkPath + " = " + ok);
        if (ok) {
            appInfo.setInAssistant(false);
            appInfo.setPath(apkPath);
            AppConfigManager manager = AppConfigManager.getInstance();
            manager.init(context);
            Map<String, String> items = new HashMap<>();
            items.put("savepath", apkPath);
            items.put("dstatus", "1");
            items.put("inAssistant", String.valueOf(false));
            manager.editAppListDetail("", pkg, items, manager.getUidKey(appInfo.getUid()), true);
        }
        return ok;
    }
}

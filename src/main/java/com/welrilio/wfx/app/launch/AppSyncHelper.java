package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.welrilio.wfx.app.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Brings a clone's entry in its space's app list in line with the clone engine: the apk path the
 * clone runs from and its installed state, before a repair or after an update.
 */
public final class AppSyncHelper {

    private static final String TAG = "AppSyncHelper";

    private AppSyncHelper() {
    }

    /**
     * @param apkPath the apk the clone now runs from; null takes the path the engine reports
     * @return whether the entry was written
     */
    public static boolean sync(Context context, String apkPath, GaltenorAppInfo appInfo) {
        String pkg = appInfo.getAppPackageName();
        int uid = appInfo.getUid();
        String path = apkPath;
        if (TextUtils.isEmpty(path)) {
            ApplicationInfo ai = PMW.getInstance().getApplicationInfo(uid, pkg, 0);
            path = ai != null ? ai.sourceDir : null;
        }
        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "sync: " + pkg + " is not installed in " + uid);
            return false;
        }
        appInfo.setPath(path);
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.init(context);
        Map<String, String> items = new HashMap<>();
        items.put("savepath", path);
        items.put("dstatus", "1");
        boolean ok = manager.editAppListDetail("", pkg, items, manager.getUidKey(uid), true);
        Log.d(TAG, "sync: " + pkg + ", " + uid + ", " + path + " = " + ok);
        return ok;
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.packagehelper.PackageManagerHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * Keeps the app infos shown in lists up to date with the apps installed on the device.
 */
public class AppInfoHelper {

    private static final AppInfoHelper INSTANCE = new AppInfoHelper();

    private AppInfoHelper() {
    }

    public static AppInfoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Gives an info that has no icon the icon of its app as installed on the device, and its path
     * when it has none.
     */
    public void refresh(GaltenorAppInfo info) {
        Context context = ContextHolder.getContext();
        if (info == null || context == null || (info.getAppIcon() != null && info.getPath() != null)) {
            return;
        }
        ApplicationInfo ai = PackageManagerHelper.getApplicationInfo(context, info.getAppPackageName());
        if (ai == null) {
            return;
        }
        if (info.getAppIcon() == null) {
            info.setIcon(GameUtil.toBitmap(ai.loadIcon(context.getPackageManager())));
        }
        if (info.getPath() == null) {
            info.setPath(ai.sourceDir);
        }
    }
}

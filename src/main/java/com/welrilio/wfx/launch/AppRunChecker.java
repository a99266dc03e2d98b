package com.welrilio.wfx.launch;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * Whether a clone that lives in the assistant package (the 32/64-bit companion app) is running
 * there; clones in the main engine are checked through ApkInstaller instead.
 */
public class AppRunChecker {
    private static volatile AppRunChecker instance;

    private AppRunChecker() {
    }

    public static AppRunChecker getInstance() {
        if (instance == null) {
            synchronized (AppRunChecker.class) {
                if (instance == null) {
                    instance = new AppRunChecker();
                }
            }
        }
        return instance;
    }

    /** True when info is an assistant clone and the assistant package has a live process. */
    public boolean isRunning(Context context, GaltenorAppInfo info) {
        if (context == null || info == null || !info.isInAssistant()) {
            return false;
        }
        String assistant = AbiManager.getAssistantPkgName(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || TextUtils.isEmpty(assistant)) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName != null && process.processName.startsWith(assistant)) {
                return true;
            }
        }
        return false;
    }
}

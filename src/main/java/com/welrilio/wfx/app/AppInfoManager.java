package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.welrilio.wfx.app.launch.Arm64Manager;

/**
 * Looks up a clone's record (package in a space) for a launch, as a 64-bit or as a 32-bit
 * install, from the clone engine's list of installed apps.
 */
public class AppInfoManager {

    private static final String TAG = "AppInfoManager";
    private static final AppInfoManager INSTANCE = new AppInfoManager();

    private Context context;

    private AppInfoManager() {
    }

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context the lookups use. */
    public synchronized void attach(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The record of pkg in space uid, or null when it is not installed there. With arm64 only a
     * record whose apk runs as 64-bit is returned, marked as such.
     *
     * @param gameId id the shortcut was made with; only logged
     */
    public GaltenorAppInfo queryAppInfo(String gameId, String pkg, int uid, boolean arm64) {
        Context ctx = context;
        if (ctx == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        GaltenorAppInfo info = InitialData.getInstance(ctx).getAppInfo(-1, uid, pkg);
        Log.d(TAG, "queryAppInfo: " + gameId + ", " + pkg + ", " + uid + ", arm64 = " + arm64 + " -> " + info);
        if (info == null) {
            return null;
        }
        if (arm64) {
            if (!Arm64Manager.isSupport64(ctx, pkg, info.getPath())) {
                return null;
            }
            info.setArm64(true);
        }
        return info;
    }

    /**
     * Whether pkg, installed in space uid as a 32-bit record, has to be installed again as a
     * 64-bit app before it can run.
     *
     * @param versionCode version of the apk to check, -1 for the installed one
     * @param type        install type, 0 for a normal clone
     * @param force       check even when the 64-bit install is switched off
     */
    public boolean checkInstall64(String pkg, int versionCode, int type, int uid, boolean force) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (!force && !Arm64Manager.needInstallTo64Apk(pkg)) {
            return false;
        }
        return InitialData.getInstance(context).getAppInfo(-1, uid, pkg) != null;
    }

    /** Whether pkg is installed in space uid. */
    public boolean isInstalled(Context context, String pkg, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        return InitialData.getInstance(context).getAppInfo(-1, uid, pkg) != null;
    }
}

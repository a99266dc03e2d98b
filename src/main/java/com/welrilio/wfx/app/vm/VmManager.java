package com.welrilio.wfx.app.vm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.galtenor.dualaid.wra.PMW;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * The app's handle on the clone engine (VM): starts it, waits for it, and reads or changes its
 * per-app records and global switches.
 */
public class VmManager {

    private static final String TAG = "VmManager";
    private static final String PREFS = "vm_config";
    private static final String KEY_CROSS_SPACE = "allow_cross_space_state";

    private static VmManager instance;

    private Application application;

    private VmManager() {
    }

    public static synchronized VmManager getInstance() {
        if (instance == null) {
            instance = new VmManager();
        }
        return instance;
    }

    /** Gives the engine the app and its host application. */
    public void initVm(Application application, Application host) {
        this.application = application != null ? application : host;
        PMW.getInstance().init(application, host);
    }

    /** Starts the engine service for the app. */
    public void attachApp(Application application) {
        if (this.application == null) {
            this.application = application;
        }
        PMW.getInstance().start(application);
    }

    /** Waits for the engine service; true once it is ready. */
    public boolean loadVm() {
        PMW pmw = PMW.getInstance();
        pmw.waitForServiceReady();
        boolean ready = pmw.isServiceReady();
        Log.d(TAG, "loadVm: " + ready);
        return ready;
    }

    /** 0: clones' notifications off, 1: on. */
    public void setNotificationStatus(int status) {
        PMW.getInstance().setNotificationStatus(status);
    }

    /** Whether clones in different spaces may open each other: 1 allowed, 0 not (the default). */
    public Integer getAllowCrossSpaceState() {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getInt(KEY_CROSS_SPACE, 0) : 0;
    }

    public void setAllowCrossSpaceState(int state) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(KEY_CROSS_SPACE, state).apply();
        }
    }

    /** The engine's Google-services state (1 when Google services run in it). */
    public Integer getGmsState() {
        return PMW.getInstance().getGmsStatus();
    }

    /** The engine's record of pkg in space uid, or null when it is not installed there. */
    public PackageInfo findAppRecord(int uid, String pkg, int flags) {
        return PMW.getInstance().getPackageInfo(uid, pkg, flags);
    }

    /** The clone's ApplicationInfo in space uid (its sourceDir is the installed apk), or null. */
    public ApplicationInfo getInstalledAppInfo(int uid, String pkg, int flags) {
        return PMW.getInstance().getApplicationInfo(uid, pkg, flags);
    }

    private SharedPreferences prefs() {
        Context context = application != null ? application : ContextHolder.getAppContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }
}

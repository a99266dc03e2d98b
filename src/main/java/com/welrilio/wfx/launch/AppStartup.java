package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import java.util.List;

/**
 * App start state: whether the app is in the foreground (counted from activity starts and stops
 * once {@link #initAll} ran), when the last launch started, and whether its splash is done.
 */
public class AppStartup {

    private static boolean registered;
    private static int startedActivities;
    private static long startTime;
    private static boolean splashDone;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (AppStartup.class) {
                startedActivities++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (AppStartup.class) {
                if (startedActivities > 0) {
                    startedActivities--;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** Starts following the app's activities. */
    public static synchronized void initAll() {
        if (registered) {
            return;
        }
        Application application = ContextHolder.getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(CALLBACKS);
            registered = true;
        }
    }

    /**
     * True while one of the app's activities is started; before {@link #initAll} it asks the
     * system whether this process is in the foreground.
     */
    public static boolean isForeground() {
        synchronized (AppStartup.class) {
            if (registered) {
                return startedActivities > 0;
            }
        }
        Context context = ContextHolder.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** A launch (with its splash) starts now. */
    public static synchronized void markStart() {
        startTime = System.currentTimeMillis();
        splashDone = false;
    }

    public static synchronized void setSplashDone(boolean done) {
        splashDone = done;
    }
}

package com.welrilio.wfx.app.launch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welrilio.wfx.launch.ContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the app's activity resumes: {@link #getLastTime()} is when the most recently resumed
 * screen was resumed before, so that screen can tell a quick repeated resume from a fresh one.
 */
public class ResumeTimeTracker implements Application.ActivityLifecycleCallbacks {

    private static ResumeTimeTracker instance;

    private final Application application;
    /** Latest resume time per activity class. */
    private final Map<String, Long> resumeTimes = new HashMap<>();
    private long lastTime;

    private ResumeTimeTracker(Application application) {
        this.application = application;
    }

    /** The tracker of the running application; the first call starts following its activities. */
    public static synchronized ResumeTimeTracker getInstance() {
        Application application = ContextHolder.getApplication();
        if (instance == null || (application != null && instance.application != application)) {
            instance = new ResumeTimeTracker(application);
            if (application != null) {
                application.registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    /**
     * Time (ms) the most recently resumed screen had been resumed before its latest resume; 0
     * when it had not been resumed before while tracked.
     */
    public synchronized long getLastTime() {
        return lastTime;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        String key = activity.getClass().getName();
        Long previous = resumeTimes.get(key);
        lastTime = previous != null ? previous : 0L;
        resumeTimes.put(key, System.currentTimeMillis());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's live activities through the application's lifecycle callbacks and runs each
 * CleanupTask when the activity it belongs to is destroyed.
 */
public class CleanupScheduler {
    private static final String TAG = "CleanupScheduler";

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<CleanupTask> tasks = new ArrayList<>();
    private static Application registered;

    /** The single-argument activity lifecycle events a caller can watch. */
    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Keeps task until its activity is destroyed. A task without an activity, or whose activity
     * is already gone, runs at once.
     */
    public static void add(CleanupTask task) {
        if (task == null) {
            return;
        }
        Activity activity = task.getActivity();
        ensureRegistered(activity);
        if (activity == null || activity.isFinishing()) {
            task.onCleanup();
            return;
        }
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** The activities created and not destroyed since tracking began, oldest first. */
    public static List<Activity> getActivities() {
        ensureRegistered(null);
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    private static synchronized void ensureRegistered(Context context) {
        Application app = null;
        if (context != null && context.getApplicationContext() instanceof Application) {
            app = (Application) context.getApplicationContext();
        } else {
            app = ContextHolder.getApp();
        }
        if (app == null || app == registered) {
            return;
        }
        registered = app;
        if (context instanceof Activity) {
            synchronized (activities) {
                if (!activities.contains(context)) {
                    activities.add((Activity) context);
                }
            }
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    if (!activities.contains(activity)) {
                        activities.add(activity);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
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
                synchronized (activities) {
                    activities.remove(activity);
                }
                runTasksOf(activity);
            }
        });
    }

    private static void runTasksOf(Activity activity) {
        List<CleanupTask> due = new ArrayList<>();
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (tasks.get(i).getActivity() == activity) {
                    due.add(0, tasks.remove(i));
                }
            }
        }
        for (CleanupTask task : due) {
            try {
                task.onCleanup();
            } catch (Exception e) {
                Log.e(TAG, "onCleanup: " + e.getMessage());
            }
        }
    }
}

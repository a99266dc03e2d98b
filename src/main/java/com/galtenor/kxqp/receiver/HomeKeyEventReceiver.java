/*
 * Detects leaving the app through the home key, recent apps or a full-screen gesture, and decides
 * whether to show an ad on coming back. A static block registers lifecycle callbacks that keep
 * lists of resumed and paused activity class names. onReceive sets homePressed and markStopped
 * sets stopped, and whichever of the two comes second turns on checkHomeAd. When a paused activity
 * resumes, is still the last resumed entry and checkHomeAd is set, the splash-or-insert ad is
 * requested and all three flags reset. The receiver also sends package-scoped broadcasts, runs the
 * last registered runnable and records isHome in preferences.
 */
package com.galtenor.kxqp.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.example.bytedancebi.PageNameProvider;
import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.app.AppState;
import com.welrilio.wfx.launch.SplashActivity;
import com.welrilio.wfx.launch.ContextHolder;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.ad.HomeAdChecker;
import com.galtenor.kxqp.ui.view.ViewCoordinator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HomeKeyEventReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeKeyEventReceiver";

    /**
     * Becomes true only after both a home event and a tracked stop have been seen, in either
     * order.
     */
    public static boolean checkHomeAd = false;
    /**
     * Set on every accepted event. Nothing shown here clears it.
     */
    public static boolean homeKeyReceived = false;
    private static boolean homePressed = false;
    private static boolean stopped = false;

    /**
     * These lists hold class names, not instances. add never checks for duplicates, and
     * remove(name) drops only the first occurrence.
     */
    private static List<String> resumedActivities = new ArrayList<>();
    private static List<String> pausedActivities = new ArrayList<>();

    /**
     * This is an instance field, so the 500 ms double-receive window applies per receiver object.
     */
    private long lastHomeKeyTime;
    /**
     * Insertion order lets onReceive pick the newest entry. Putting an existing key again replaces
     * its runnable but keeps its original position.
     */
    private LinkedHashMap<Context, Runnable> contextRunnables = new LinkedHashMap<>();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Runnable closeAdRunnable;

    static {
        // Runs once, on class load. If no application is available then, the lists are never
        // filled and no resume check ever runs.
        Application application = ContextHolder.getApplication();
        if (application != null) {
            Log.d(TAG, "static initializer: registerActivityLifecycleCallbacks");
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                // startTime and pauseTime belong to the single callbacks object, so they are
                // shared by all activities.
                private long startTime = 0;
                private long pauseTime = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log(TAG, "onActivityCreated: " + name);
                    // A freshly created instance clears a stale paused entry, so its first resume
                    // is not taken as a return.
                    if (pausedActivities.contains(name)) {
                        pausedActivities.remove(name);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log(TAG, "onActivityStarted: " + name);
                    if (TextUtils.equals(name, MainActivity.class.getName())) {
                        startTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log(TAG, "onActivityResumed: " + name);
                    // Only activities that support the home ad or extend the base classes are
                    // tracked. Others are ignored here and in onActivityPaused.
                    if (new HomeAdChecker().supportsHomeAd(activity)
                            || activity instanceof BaseFragmentActivity || activity instanceof BaseActivity) {
                        resumedActivities.add(name);
                        // Only a resume that follows this same name's pause triggers the check. A
                        // first-time resume does nothing.
                        boolean hasPause = checkHasPause(name);
                        LogUtil.log(TAG, "onActivityResumed: " + name + ", hasPause = " + hasPause);
                        if (hasPause) {
                            if (pausedActivities.contains(name)) {
                                pausedActivities.remove(name);
                            }
                            // Posting runs the check after the current main-thread work. If
                            // another tracked activity resumes first, the last entry no longer
                            // matches and no ad is requested.
                            mainHandler.post(() -> postResumeCheck(name, activity));
                        }
                    }
                }

                private void postResumeCheck(String name, Activity activity) {
                    String resumeActivity = null;
                    if (resumedActivities.size() > 0) {
                        resumeActivity = resumedActivities.get(resumedActivities.size() - 1);
                    }
                    LogUtil.log(TAG, "onActivityResumed: post: " + name
                            + ", resumeActivity = " + resumeActivity + ", mHomePressed ="
                            + checkHomeAd + ", mCloseAdRunnable = " + closeAdRunnable);
                    if (TextUtils.equals(resumeActivity, name) && checkHomeAd) {
                        LogUtil.log(TAG, "onActivityResumed: realHome > " + name);
                        // The close runnable is handed over once and then cleared, and the flags
                        // are reset so one home event yields one ad.
                        SplashActivity.pullSplashOrInsertAd(activity, 4, closeAdRunnable);
                        resetHomeAd();
                        closeAdRunnable = null;
                    } else if (TextUtils.equals(name, MainActivity.class.getName()) && pauseTime > 0) {
                        long diffTime = Math.abs(System.currentTimeMillis() - pauseTime);
                        long diffStart = Math.abs(System.currentTimeMillis() - startTime);
                        LogUtil.log(TAG, "onActivityResumed: diffTime = " + diffTime + ", diffStart = " + diffStart);
                        if (diffTime > 1000 && diffStart < 500) {
                            LogUtil.log(TAG, "onActivityResumed: otherUI back to mainUI");
                            if (activity instanceof PageNameProvider) {
                                BiEventBuilder.create()
                                        .put("da_activity", ((PageNameProvider) activity).getPageName())
                                        .put("da_ui_event_name", "resumeWOtherApp")
                                        .send("da_ui_activity_event");
                            }
                        }
                    }
                    // Cleared after each check, so the next MainActivity case needs a fresh pause.
                    pauseTime = 0;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    boolean supportHomeAd = new HomeAdChecker().supportsHomeAd(activity);
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log(TAG, "onActivityPaused: " + name + ", supportHomeAd=" + supportHomeAd);
                    if (supportHomeAd || activity instanceof BaseFragmentActivity || activity instanceof BaseActivity) {
                        resumedActivities.remove(name);
                        pausedActivities.add(name);
                    }
                    // Recorded for every activity, tracked or not.
                    pauseTime = System.currentTimeMillis();
                    int size = pausedActivities.size();
                    LogUtil.log(TAG, "onActivityPaused: pauseActivityList size =" + size);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log(TAG, "onActivityStopped: " + name);
                    if (new HomeAdChecker().supportsHomeAd(activity)
                            || activity instanceof BaseFragmentActivity || activity instanceof BaseActivity) {
                        markStopped();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    LogUtil.log(TAG, "onActivityDestroyed: " + name);
                    if (pausedActivities.contains(name)) {
                        pausedActivities.remove(name);
                    }
                }
            });
        }
    }

    public static void initProcessName(String processName) {
        Log.d(TAG, "init: mProcessName=" + processName);
    }

    /**
     * Events within 500 ms of the last accepted one are dropped without moving the window.
     * lastHomeKeyTime starts at 0, so the first event always passes.
     */
    private boolean isFastDoubleReceive() {
        long currentTimeMillis = System.currentTimeMillis();
        long diff = Math.abs(currentTimeMillis - lastHomeKeyTime);
        if (diff < 500) {
            return true;
        }
        lastHomeKeyTime = currentTimeMillis;
        return false;
    }

    //判断有无onPause
    private static boolean checkHasPause(String fromName) {
        // Gives the same answer as pausedActivities.contains(fromName), and logs the list size.
        boolean result = false;
        if (!pausedActivities.isEmpty()) {
            for (String name : pausedActivities) {
                if (TextUtils.equals(name, fromName)) {
                    result = true;
                    break;
                }
            }
        }
        Log.d(TAG, "checkHasPause: result = " + result
                + ", className=" + fromName + ", size = " + pausedActivities.size());
        return result;
    }

    public static void setCloseAdRunnable(Runnable closeAdRunnable) {
        HomeKeyEventReceiver.closeAdRunnable = closeAdRunnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing action or a null context is ignored before any state changes.
        if (TextUtils.isEmpty(action) || context == null) {
            return;
        }
        LogUtil.log(TAG, "onReceive: " + action);
        // 判断为系统action
        if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            LogUtil.log(TAG, "onReceive: reason=" + reason);
            boolean isRecentApps = TextUtils.equals(reason, "recentapps");
            boolean homeKey = TextUtils.equals(reason, "homekey");
            boolean fsGesture = TextUtils.equals(reason, "fs_gesture");
            if (homeKey || isRecentApps || fsGesture) {
                //防止双击
                if (!isRecentApps && isFastDoubleReceive()) {
                    // recentapps skips the debounce. Only homekey and fs_gesture are debounced.
                    Log.d(TAG, "onReceive: isFastDoubleReceive");
                    return;
                }
                LogUtil.log(TAG, "onReceive: reason=" + reason + ", onStop=" + stopped);
                AppState.homeKeyPressed = true;
                // If a tracked activity has already stopped, this event enables the ad. Otherwise
                // markStopped will enable it when the stop arrives.
                if (stopped) {
                    checkHomeAd = true;
                }
                homePressed = true;
                homeKeyReceived = true;
                if (AppState.streamRefresh) {
                    context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.stream.refresh"));
                }
                context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.pressed"));

                AdAwakeStatisticUtil.INSTANCE.onResume();
                //执行最后登记的 Runnable
                try {
                    // The loop overwrites the lookup with the value of the last-inserted key, so
                    // when the map is non-empty, only the newest registered runnable runs,
                    // whatever the context.
                    Runnable runnable = contextRunnables.get(context);
                    for (Context c : contextRunnables.keySet()) {
                        runnable = contextRunnables.get(c);
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runnable failures are caught above, so the view refresh and preference write
                // still happen.
                ViewCoordinator.getInstance().refresh();
                SharedPreferences permissionSp = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
                // Records that the home screen was reached, in the same permissionSp file
                // ShortCutReceiver writes.
                permissionSp.edit()
                        .putBoolean("isHome", true)
                        .apply();
            }
        }
        Log.d(TAG, "onReceive: checkHomeAd = " + checkHomeAd + ", mHomePressed = " + homePressed);
    }


    public void putContextRunnable(final Context context, Runnable runnable) {
        contextRunnables.put(context, runnable);
    }

    public void removeContextRunnable(final Context context) {
        if (contextRunnables.containsKey(context)) {
            contextRunnables.remove(context);
        }
    }

    /**
     * Clearing all three flags means the next ad needs both a new home event and a new stop.
     */
    public static void resetHomeAd() {
        LogUtil.log(TAG, "resetHomeAd: ");
        checkHomeAd = false;
        homePressed = false;
        stopped = false;
    }

    /**
     * Clearing stopped in resetHomeAd while homePressed stays true means a later stop alone
     * re-enables the ad.
     */
    public static void markStopped() {
        LogUtil.log(TAG, "onStop: mHomePressed = " + homePressed);
        stopped = true;
        if (homePressed) {
            checkHomeAd = true;
        }
    }

}

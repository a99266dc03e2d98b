package com.android.app.content.avds;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.app.content.avds.bean.AdReportBiBaseBean;
import com.example.bytedancebi.BiEventBuilder;
import com.welrilio.wfx.launch.CleanupScheduler;
import com.welrilio.wfx.launch.ContextHolder;

import java.util.Map;

/**
 * Follows an ad click that opens another app (deeplink "awake"): the click is kept until the next
 * start, the screen's leaving after a deeplink click is passed to the caller, and the next start
 * reports the kept click once.
 */
public class AdAwakeStatisticUtil {

    private static final String TAG = "AdAwakeStatisticUtil";
    private static final String PREF_FILE = "ad_awake";

    public static final AdAwakeStatisticUtil INSTANCE = new AdAwakeStatisticUtil();

    private AdAwakeStatisticUtil() {
    }

    /** Keeps the clicked ad until {@link #checkCacheClickInfo} reports it. */
    public void click(Activity activity, int adPlat, String adId) {
        prefs(activity).edit()
                .putInt("adPlat", adPlat)
                .putString("adId", adId)
                .putLong("clickTime", System.currentTimeMillis())
                .putBoolean("leftApp", false)
                .apply();
    }

    /**
     * When the click was a deeplink (map "has_deeplink_click" = 1), passes activity's next
     * lifecycle events to listener until activity is resumed again or destroyed, and marks the
     * kept click as having left the app once activity is paused.
     */
    public void checkDeepLinkLeaveApp(final Activity activity, Map<String, Object> map, AdReportBiBaseBean bean,
                                      final CleanupScheduler.ActivityLifecycleListener listener) {
        if (activity == null || map == null || !"1".equals(String.valueOf(map.get("has_deeplink_click")))) {
            return;
        }
        final Application application = activity.getApplication();
        Log.d(TAG, "checkDeepLinkLeaveApp: " + activity + ", " + (bean == null ? null : bean.getAdId()));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && paused) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    paused = true;
                    prefs(a).edit().putBoolean("leftApp", true).apply();
                    listener.onActivityPaused(a);
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    listener.onActivityStopped(a);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    listener.onActivityDestroyed(a);
                }
            }
        });
    }

    /** Reports the click kept from an earlier run, if any, and forgets it. */
    public void checkCacheClickInfo() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        long clickTime = prefs.getLong("clickTime", 0L);
        if (clickTime == 0L) {
            return;
        }
        BiEventBuilder.create()
                .put("da_ad_plat", prefs.getInt("adPlat", 0))
                .put("da_ad_id", prefs.getString("adId", ""))
                .put("da_ad_diff_time", Math.abs(System.currentTimeMillis() - clickTime))
                .put("da_ad_left_app", prefs.getBoolean("leftApp", false) ? 1 : 0)
                .send("da_ad_awake");
        prefs.edit().clear().apply();
    }

    /** The user went back to the launcher (home or recents key): a kept click is reported now. */
    public void onResume() {
        checkCacheClickInfo();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}

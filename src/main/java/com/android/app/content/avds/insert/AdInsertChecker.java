package com.android.app.content.avds.insert;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.request.AdRequestParams;
import com.android.app.content.avds.request.AdRequestUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.launch.VipStatusHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Decides whether an interstitial is due at a position (none for VIP or paid users, the ad config
 * must have the position's "insert" slot, and its interval since the last one must have passed),
 * and runs one interstitial for the splash screen: loads it through an {@link InsertAdChannel},
 * shows it when the host says so, and tells the host how it went.
 */
public class AdInsertChecker {

    private static final String TAG = "AdInsertChecker";

    /** Blacklist type of interstitials in the ad config's per-package blacklist. */
    private static final int BLACK_LIST_TYPE_INSERT = 1002;

    /** What the host screen hears of its interstitial. */
    public interface InterstitialAdListener {
        /** The interstitial is over: closed, or none could be loaded. */
        void onFinish();

        /** Loading started; the host arms its time-out of {@link #getTimeout()} ms (0: none). */
        void onStartTimeout();

        /** An activity the interstitial opened (its own screen or a click's page) resumed. */
        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity, int adSource);

        void onDestroy(Activity activity);

        /** The interstitial is on screen. */
        void onAdShow(ParallelAdBean bestParallelAdBean, InterstitialAvd bestAd);

        void onAdClick(int adSource, String adId);

        /** The user chose to pay to remove ads from the interstitial. */
        void onClickToPay();
    }

    // ---- is an interstitial due ----

    /**
     * Whether an interstitial may be shown at position now. The interval is the "adSwitcher"
     * setting interstitial_&lt;position&gt;time in minutes (0: every time, negative: never).
     */
    public static boolean checkTimeIsOk(Context context, int position) {
        if (context == null) {
            return false;
        }
        if (VipStatusHelper.isVip(context) || PayUtil.isPaid(context)
                || VipStatusHelper.isVipTypeFive(context)) {
            Log.d(TAG, "checkTimeIsOk: vip or paid, no interstitial");
            return false;
        }
        if (!hasInsertSlot(context, position)) {
            Log.d(TAG, "checkTimeIsOk: no insert slot for " + position);
            return false;
        }
        SharedPreferences ads = context.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE);
        int interval = ads.getInt(getPref(position) + InitFactory.KEY_TIME, 0);
        if (interval < 0) {
            return false;
        }
        long diff = Math.abs(System.currentTimeMillis() - InsertShowRecorder.getLastShowTime(context));
        boolean timeOk = diff >= interval * 60 * 1000L;
        Log.d(TAG, "checkTimeIsOk: position = " + position + ", interval = " + interval
                + ", diff = " + diff + ", timeOk = " + timeOk);
        return timeOk;
    }

    /** {@link #checkTimeIsOk}, and the app pkg about to start is not blacklisted for interstitials. */
    public static boolean canShowInsert(Context context, int position, String pkg) {
        return checkTimeIsOk(context, position)
                && !AdConfigUtil.inBlackList(context, pkg, position, BLACK_LIST_TYPE_INSERT);
    }

    private static boolean hasInsertSlot(Context context, int position) {
        String slots = SpHelper.getString(context, AdNewConfigUtil.PREF_FILE, AdNewConfigUtil.KEY_SLOTS, "");
        if (TextUtils.isEmpty(slots)) {
            return false;
        }
        try {
            return new JSONObject(slots).has("insert_" + AdRequestUtil.getPosId(position));
        } catch (Exception e) {
            Log.e(TAG, "hasInsertSlot: " + e);
            return false;
        }
    }

    private static String getPref(int position) {
        return InitFactory.getPref(InitFactory.KEY_INTERSTITIAL_NAME, position);
    }

    // ---- one interstitial ----

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InsertAdStatistic statistic = new InsertAdStatistic();
    private final List<Activity> adActivities = new ArrayList<>();

    private InterstitialAdListener listener;
    private Activity host;
    private Context appContext;
    private int position = -1;
    private InsertAdChannel channel;
    private AdRequestParams request;
    private InterstitialAvd bestAd;
    private ParallelAdBean bestParallelAdBean;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private boolean showDirectly;
    private boolean loadDone;
    private boolean shown;
    private boolean closed;
    private boolean timedOut;
    private boolean hostPaused;
    private boolean showPending;
    private boolean destroyed;

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Show the interstitial as soon as it is loaded (no splash in front of it); set after the load
     * it shows the loaded one now, or ends the interstitial when none loaded.
     */
    public void setShowDirectly(boolean showDirectly) {
        this.showDirectly = showDirectly;
        if (showDirectly && loadDone) {
            showWhenResumed();
        }
    }

    /** The host gave up waiting: a load that ends later shows nothing. */
    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    /** The host's time-out for the interstitial in ms ("adSwitcher" interstitial_&lt;pos&gt;timeout, seconds); 0 for none. */
    public long getTimeout() {
        if (appContext == null) {
            return 0;
        }
        SharedPreferences ads = appContext.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE);
        return Math.max(0, ads.getInt(getPref(position) + "timeout", 0)) * 1000L;
    }

    /**
     * What follows the end of a splash shown with the interstitial ("adSwitcher"
     * interstitial_&lt;pos&gt;status): 0 show the interstitial as soon as it is there, 1 show it
     * only if it is already loaded, 2 show none.
     */
    public int getInsertStrategyStatus() {
        if (appContext == null) {
            return 0;
        }
        SharedPreferences ads = appContext.getSharedPreferences(InitFactory.ADSP_NAME, Context.MODE_PRIVATE);
        return ads.getInt(getPref(position) + "status", 0);
    }

    public InterstitialAvd getBestAd() {
        return bestAd;
    }

    public ParallelAdBean getBestParallelAdBean() {
        return bestParallelAdBean;
    }

    /** Starts loading the interstitial of position for activity. */
    public void start(Activity activity, int position) {
        this.host = activity;
        this.appContext = activity.getApplicationContext();
        this.position = position;
        channel = new InsertAdChannel();
        channel.setCallBackForAdAction(actionCallback);
        request = new AdRequestParams();
        request.setScene("insert");
        request.setAdType(AvdsFactory.AD_TYPE_INTERSTITIAL);
        request.setPos_id(AdRequestUtil.getPosId(position));
        if (listener != null) {
            listener.onStartTimeout();
        }
        boolean connected = request.connect(appContext);
        Log.d(TAG, "start: position = " + position + ", connected = " + connected + ", " + request);
        if (!connected) {
            mainHandler.post(this::onLoaded);
            return;
        }
        List<List<ParallelAdBean>> levels = request.getParalleAdConfigList(request.getSdkAdList());
        // With nothing to load the channel posts onLoaded itself.
        channel.init(appContext, position, this::onLoaded, levels, request);
    }

    private void onLoaded() {
        if (destroyed || loadDone) {
            return;
        }
        loadDone = true;
        if (channel != null) {
            bestAd = channel.getBestParallelAd();
            bestParallelAdBean = channel.getBestParallelAdBean();
        }
        Log.d(TAG, "onLoaded: bestAd = " + bestAd + ", " + bestParallelAdBean + ", timedOut = " + timedOut
                + ", showDirectly = " + showDirectly);
        if (timedOut) {
            closed = true;
            return;
        }
        if (showDirectly) {
            showWhenResumed();
        }
    }

    private void showWhenResumed() {
        if (hostPaused) {
            showPending = true;
        } else if (host != null) {
            show(host);
        }
    }

    /** Shows the loaded interstitial over activity; before the load ends it is shown once loaded. */
    public void show(Activity activity) {
        if (destroyed || shown || closed) {
            return;
        }
        if (!loadDone) {
            showDirectly = true;
            return;
        }
        if (bestAd == null) {
            finishInterstitial();
            return;
        }
        shown = true;
        watchActivities(activity);
        channel.showAd(activity);
        if (listener != null) {
            listener.onAdShow(bestParallelAdBean, bestAd);
        }
    }

    /**
     * Closes the interstitial on screen (home pressed or the host's time-out) and ends it.
     *
     * @return false when none is on screen; the host then closes by itself
     */
    public boolean handleJumpAd(InterstitialAvd ad) {
        if (ad == null || !shown || closed) {
            return false;
        }
        ad.destroy();
        finishInterstitial();
        return true;
    }

    /** The host resumed. */
    public void onResume() {
        hostPaused = false;
        if (showPending) {
            showPending = false;
            if (host != null) {
                show(host);
            }
        }
    }

    /** The host paused. */
    public void onPause() {
        hostPaused = true;
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        unwatchActivities();
        if (channel != null) {
            channel.destroy();
            channel = null;
        }
        if (request != null) {
            request.release();
            request = null;
        }
        bestAd = null;
        listener = null;
        host = null;
    }

    private void finishInterstitial() {
        if (closed) {
            return;
        }
        closed = true;
        unwatchActivities();
        if (listener != null) {
            listener.onFinish();
        }
    }

    private final CallBackForAdAction actionCallback = new CallBackForAdAction() {
        @Override
        public void onAdDismiss(int dismissType) {
            Log.d(TAG, "onAdDismiss: " + dismissType);
            finishInterstitial();
        }

        @Override
        public void onHandle(int action, Map<String, Object> map) {
            if (appContext != null) {
                try {
                    statistic.postStatistic(appContext, action, map, position, false);
                } catch (Exception e) {
                    Log.e(TAG, "onHandle: statistic " + e);
                }
            }
            if (action == AvdParallelCallBack.ACTION_CLICK && listener != null) {
                int adPlat = bestParallelAdBean != null ? bestParallelAdBean.getAdPlat() : -1;
                try {
                    adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
                } catch (NumberFormatException ignored) {
                }
                listener.onAdClick(adPlat, String.valueOf(map.get("adId")));
            }
        }

        @Override
        public void onRemember() {
            // The host records the show when it hears onAdShow.
        }
    };

    /**
     * Passes the lifecycle of the activities opened while the interstitial is on screen (the
     * platform's own ad screen, a click's page) to the listener.
     */
    private void watchActivities(Activity activity) {
        Application application = activity.getApplication();
        if (application == null || lifecycleCallbacks != null) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                if (a != host && !closed) {
                    adActivities.add(a);
                }
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (adActivities.contains(a) && listener != null) {
                    listener.onResume(a);
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (adActivities.contains(a) && listener != null) {
                    listener.onPause(a);
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (adActivities.contains(a) && listener != null) {
                    listener.onStop(a, bestParallelAdBean != null ? bestParallelAdBean.getAdPlat() : -1);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (adActivities.remove(a) && listener != null) {
                    listener.onDestroy(a);
                }
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void unwatchActivities() {
        if (lifecycleCallbacks != null && host != null && host.getApplication() != null) {
            host.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = null;
        adActivities.clear();
    }
}

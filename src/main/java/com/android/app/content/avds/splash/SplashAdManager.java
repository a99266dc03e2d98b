package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/**
 * Holds the splash ad of the current round for the screens that show it: the launcher loads it
 * ({@link #loadSplash}), the splash screen takes it over ({@link #setCallback}, {@link #show}) and
 * releases it when it closes. The round itself runs in a {@link SplashLoadManager}.
 */
public class SplashAdManager {

    private static final String TAG = "SplashAdManager";

    private static volatile SplashAdManager instance;

    private SplashLoadManager loadManager;
    private SplashAvd bestSplash;
    private ParallelAdBean bestParallelAdBean;

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance() {
        if (instance == null) {
            synchronized (SplashAdManager.class) {
                if (instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a splash round for position (1 main ... 5 app switch), dropping the previous one;
     * callback hears the round's ad, or null when there is none.
     */
    public void loadSplash(Context context, int position, SplashLoadManager.SplashResultCallback callback) {
        release();
        final SplashLoadManager manager = new SplashLoadManager();
        loadManager = manager;
        Log.d(TAG, "loadSplash: position = " + position + ", " + manager);
        manager.loadSplash(context, position, splashAd -> {
            Log.d(TAG, "loadSplash result: " + splashAd + ", current = " + (loadManager == manager));
            if (loadManager == manager) {
                bestSplash = splashAd;
                bestParallelAdBean = splashAd != null ? manager.getParallelAdBean() : null;
                if (splashAd == null) {
                    loadManager = null;
                }
            }
            if (callback != null) {
                callback.call(splashAd);
            }
        });
    }

    /** The loaded splash ad waiting to be shown, or null. */
    public SplashAvd getBestSplash() {
        return bestSplash;
    }

    /** The candidate the loaded splash ad came from, or null. */
    public ParallelAdBean getBestParallelAdBean() {
        return bestParallelAdBean;
    }

    /** Who hears the loaded ad's events (1004 shown, 1005 click ...) and its dismissal. */
    public void setCallback(CallBackForAdAction callback) {
        if (loadManager != null && callback != null) {
            loadManager.setCallBackForAdAction(callback);
        }
    }

    /** Shows the loaded ad in container; false when there is none to show. */
    public boolean show(Activity activity, ViewGroup container) {
        if (loadManager == null || bestSplash == null) {
            Log.e(TAG, "show: no splash ad");
            return false;
        }
        return loadManager.showAd(activity, container);
    }

    /** Ends the round: its loaders are destroyed and the ad is no longer offered. */
    public void release() {
        Log.d(TAG, "release: " + loadManager);
        if (loadManager != null) {
            loadManager.destroy();
            loadManager = null;
        }
        bestSplash = null;
        bestParallelAdBean = null;
    }
}

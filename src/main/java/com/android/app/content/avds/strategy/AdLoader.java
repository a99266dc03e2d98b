package com.android.app.content.avds.strategy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.request.AdRequestParams;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * Loads the SDK candidates of one ad round, picks the best loaded ad and shows it.
 *
 * @param <T> the ad class (SplashAvd, NativeAvd ...)
 */
public interface AdLoader<T> {

    /** Drops the previous round's ads and state. */
    void reset();

    /** The refresh mode (request path) of the round. */
    void setRequestPath(int requestPath);

    /**
     * Takes the round's candidates (load levels, best first); callback runs on the main thread
     * once the round has a result.
     *
     * @return false when there is nothing to load
     */
    boolean init(Context context, int position, List<List<ParallelAdBean>> levels,
                 AdRequestParams requestParams, Runnable callback);

    /** Who hears the chosen ad's events. */
    void setCallBackForAdAction(CallBackForAdAction callBackForAdAction);

    /** Starts loading; container may be null. */
    void load(Context context, ViewGroup container);

    /** The chosen ad, or null. */
    T getBestAd();

    ParallelAdBean getBestParallelAdBean();

    /** Readies the chosen ad's view before {@link #showAd}. */
    void prepareShow();

    boolean showAd(ViewGroup container);

    void setActivity(Activity activity);

    void destroy();
}

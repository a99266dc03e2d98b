package com.android.app.content.avds.parallel;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

/**
 * Parallel loader whose ads are of one known class T; the chosen ad is kept in
 * {@link #nativeAvd}.
 */
public abstract class ParallelAdBase<T> extends ParallelAdEngine<T> {

    /** The chosen ad, null until a round has one. */
    protected T nativeAvd;

    /** Prepares a candidate before loading. */
    public abstract void preload(Context context, ParallelAdBean bean);

    /** Starts loading adObject for adBean; callBack hears its events. */
    protected abstract void loadAd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup adContainer,
                                   Map<String, Object> devicesCustomParams, T adObject, ParallelAdBean adBean);

    /** What the ad knows about its candidate (for the log). */
    protected abstract Object getAdInfo(T adObject);

    public abstract void destroyAd(T adObject);

    @Override
    protected void preloadAd(Context context, ParallelAdBean bean) {
        preload(context, bean);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void requestAd(Context context, AvdParallelCallBack callBack, ViewGroup container,
                             Map<String, Object> params, Object ad, ParallelAdBean bean) {
        loadAd(context, callBack, container, params, (T) ad, bean);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void releaseAd(Object ad) {
        destroyAd((T) ad);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onAdChosen(Object ad) {
        nativeAvd = (T) ad;
        if (ad != null) {
            Log.d(logTag, getDescription() + " chosen: " + getAdInfo(nativeAvd));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T castBest(Object ad) {
        return (T) ad;
    }
}

package com.android.app.content.avds.parallel.shared;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.parallel.ParallelAdEngine;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

/**
 * Parallel native-ad loader that holds its ads untyped: the chosen ad is kept in
 * {@link #adObject} and subclasses cast it where they use it.
 */
public abstract class ParallelAdBaseShared extends ParallelAdEngine<NativeAvd> {

    /** The chosen ad, null until a round has one. */
    protected Object adObject;

    /** Prepares the activity's ad views before loading. */
    public abstract void preload(Activity activity);

    protected abstract void loadAd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup adContainer,
                                   Map devicesCustomParams, Object adObject, ParallelAdBean adBean);

    /** The chosen ad. */
    public abstract Object getNativeAd();

    public abstract void destroyAd(Object adObject);

    @Override
    protected void preloadAd(Context context, ParallelAdBean bean) {
        if (activity != null) {
            preload(activity);
        } else if (context instanceof Activity) {
            preload((Activity) context);
        }
    }

    @Override
    protected void requestAd(Context context, AvdParallelCallBack callBack, ViewGroup container,
                             Map<String, Object> params, Object ad, ParallelAdBean bean) {
        loadAd(context, callBack, container, params, ad, bean);
    }

    @Override
    protected void releaseAd(Object ad) {
        destroyAd(ad);
    }

    @Override
    protected void onAdChosen(Object ad) {
        adObject = ad;
    }

    @Override
    protected NativeAvd castBest(Object ad) {
        return (NativeAvd) ad;
    }
}

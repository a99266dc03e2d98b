package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.parallel.ParallelAdChannel;
import com.android.app.content.avds.parallel.ParallelAdHolder;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * Splash channel of the newer parallel loading: each logic platform loads its splash ads through
 * a {@link ParallelAdHolder}, and the best loaded one is shown.
 */
public class SplashAdChannel extends ParallelAdChannel<SplashAvd> {

    public SplashAdChannel(Context context) {
        super(SplashAvd.class, AvdsFactory.AD_TYPE_SPLASH, "splash", "SplashAdChannel");
    }

    /** Creates the factories of every platform of the round before any load starts. */
    @Override
    public void prepareFactory(Context context) {
        if (logicPlatListMap == null) {
            return;
        }
        for (List<ParallelAdBean> list : logicPlatListMap.values()) {
            for (ParallelAdBean bean : list) {
                InitFactory.initAdFactory(context, bean.getAdPlat());
            }
        }
    }

    /** The winner among the SDK ads (this channel loads SDK ads only). */
    public ParallelAdBean getBestSdkParallelAdBean() {
        return bestAd;
    }

    /** Shows the winner in container; false when there is none. */
    public boolean showAd(Activity activity, ViewGroup container) {
        SplashAvd ad = bestParallelAd;
        if (ad == null) {
            return false;
        }
        ad.setContext(activity);
        ad.showAd(container);
        return true;
    }
}

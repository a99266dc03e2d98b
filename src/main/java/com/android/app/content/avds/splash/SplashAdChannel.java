package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.parallel.ParallelAdHolder;
import com.android.app.content.avds.parallel.ParallelAdManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;

import java.util.List;
import java.util.Map;

/**
 * Splash channel of the newer parallel loading: each logic platform loads its splash ads through
 * a {@link ParallelAdHolder}, and the best loaded one is shown.
 */
public class SplashAdChannel extends ParallelAdManager<SplashAvd> {

    public SplashAdChannel(Context context) {
        logTag = "SplashAdChannel";
    }

    @Override
    public int getAdType() {
        return AvdsFactory.AD_TYPE_SPLASH;
    }

    @Override
    public String getAdTypeName() {
        return "splash";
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

    @Override
    protected void startLoad(Context context, int position, List<ParallelAdBean> beans, String strategy,
                             ParellelAdLevelResultBean resultBean, int parallelNum) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        String logicPlat = beans.get(0).getLogicPlat();
        ParallelAdHolder<SplashAvd> holder = new ParallelAdHolder<>(this, context, logicPlat, beans,
                resultBean, currentPoolTimeOut);
        subAdHolders.add(holder);
        logicPlatAdMap.put(logicPlat, holder);
        holder.load();
    }

    @Override
    public SplashAvd requestAd(Context context, ParallelAdBean bean, Map<String, Object> params,
                               AvdParallelCallBack callBack) {
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
        if (factory == null) {
            return null;
        }
        Object ad = factory.getAD(getAdType());
        if (!(ad instanceof SplashAvd)) {
            return null;
        }
        ((SplashAvd) ad).loadAd(context, params, callBack);
        return (SplashAvd) ad;
    }

    @Override
    public void releaseAd(SplashAvd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    protected void onBestAdChosen(SplashAvd ad) {
        bestParallelAd = ad;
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

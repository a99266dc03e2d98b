package com.android.app.content.avds.insert;

import android.app.Activity;
import android.content.Context;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.parallel.ParallelAdHolder;
import com.android.app.content.avds.parallel.ParallelAdManager;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;

import java.util.List;
import java.util.Map;

/**
 * Interstitial channel of the newer parallel loading: each logic platform loads its interstitials
 * through a {@link ParallelAdHolder}, and the best loaded one is shown.
 */
public class InsertAdChannel extends ParallelAdManager<InterstitialAvd> {

    public InsertAdChannel() {
        logTag = "InsertAdChannel";
    }

    @Override
    public int getAdType() {
        return AvdsFactory.AD_TYPE_INTERSTITIAL;
    }

    @Override
    public String getAdTypeName() {
        return "insert";
    }

    @Override
    public void prepareFactory(Context context) {
    }

    @Override
    protected void startLoad(Context context, int position, List<ParallelAdBean> beans, String strategy,
                             ParellelAdLevelResultBean resultBean, int parallelNum) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        String logicPlat = beans.get(0).getLogicPlat();
        ParallelAdHolder<InterstitialAvd> holder = new ParallelAdHolder<>(this, context, logicPlat, beans,
                resultBean, currentPoolTimeOut);
        subAdHolders.add(holder);
        logicPlatAdMap.put(logicPlat, holder);
        holder.load();
    }

    @Override
    public InterstitialAvd requestAd(Context context, ParallelAdBean bean, Map<String, Object> params,
                                     AvdParallelCallBack callBack) {
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
        if (factory == null) {
            return null;
        }
        Object ad = factory.getAD(getAdType());
        if (!(ad instanceof InterstitialAvd)) {
            return null;
        }
        ((InterstitialAvd) ad).loadAd(context, params, callBack);
        return (InterstitialAvd) ad;
    }

    @Override
    public void releaseAd(InterstitialAvd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    protected void onBestAdChosen(InterstitialAvd ad) {
        bestParallelAd = ad;
    }

    /** Shows the winner over activity; false when there is none. */
    public boolean showAd(Activity activity) {
        InterstitialAvd ad = bestParallelAd;
        if (ad == null) {
            return false;
        }
        ad.showAd(activity);
        return true;
    }
}

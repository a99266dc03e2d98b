package com.android.app.content.avds.parallel;

import android.content.Context;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;

import java.util.List;
import java.util.Map;

/**
 * A channel of the newer parallel loading whose ads are of one class: each logic platform loads
 * them through a {@link ParallelAdHolder}, and the best loaded one becomes bestParallelAd.
 *
 * @param <T> the ad class
 */
public abstract class ParallelAdChannel<T extends ParallelAdChannel.Ad> extends ParallelAdManager<T> {

    /** What the channel does with its ads. */
    public interface Ad {
        void loadAd(Context context, Map<String, Object> params, AvdParallelCallBack callBack);

        void destroy();
    }

    private final Class<T> adClass;
    private final int adType;
    private final String adTypeName;

    /** adClass and adType: what the platforms' factories hand out ({@code AvdsFactory.getAD}). */
    protected ParallelAdChannel(Class<T> adClass, int adType, String adTypeName, String logTag) {
        this.adClass = adClass;
        this.adType = adType;
        this.adTypeName = adTypeName;
        this.logTag = logTag;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public String getAdTypeName() {
        return adTypeName;
    }

    @Override
    protected void startLoad(Context context, int position, List<ParallelAdBean> beans, String strategy,
                             ParellelAdLevelResultBean resultBean, int parallelNum) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        String logicPlat = beans.get(0).getLogicPlat();
        ParallelAdHolder<T> holder = new ParallelAdHolder<>(this, context, logicPlat, beans,
                resultBean, currentPoolTimeOut);
        subAdHolders.add(holder);
        logicPlatAdMap.put(logicPlat, holder);
        holder.load();
    }

    @Override
    public T requestAd(Context context, ParallelAdBean bean, Map<String, Object> params,
                       AvdParallelCallBack callBack) {
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
        if (factory == null) {
            return null;
        }
        Object ad = factory.getAD(getAdType());
        if (!adClass.isInstance(ad)) {
            return null;
        }
        T typed = adClass.cast(ad);
        typed.loadAd(context, params, callBack);
        return typed;
    }

    @Override
    public void releaseAd(T ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    protected void onBestAdChosen(T ad) {
        bestParallelAd = ad;
    }
}

package com.android.app.content.avds.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.CallBackForAdAction;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of one ad channel's round (the newer parallel loading): the request's identifiers, the
 * ads that loaded, the winner, and the pool settings; plus how the channel's ads are requested
 * and how their events reach the screen.
 *
 * @param <T> the ad class
 */
public abstract class BaseAdChannel<T> {

    private static final int DEFAULT_POOL_TIME_OUT = 5000;

    public ParallelAdBean bestAd;
    public T bestParallelAd;
    public Runnable callback;
    public int position;
    public String pos;
    public String probeId;
    public String batchId;
    public String strategy;
    public String tag = "#";
    public String strategyType = "#";
    public int logicPlatCount;
    public List<ParallelAdBean> validAds = Collections.synchronizedList(new ArrayList<>());
    public Map<ParallelAdBean, T> parallelAdMap = new ConcurrentHashMap<>();
    public String positionKey;
    public int currentPoolNum = 1;
    /** Milliseconds each platform's ad may take to load. */
    public int currentPoolTimeOut = DEFAULT_POOL_TIME_OUT;
    public boolean hasDestroy;
    public String logTag = "AdChannel";

    protected CallBackForAdAction callBackForAdAction;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable poolTimeout = this::notifyLoadTimeOut;

    /** {@code AvdsFactory.getAD} type of the channel's ads. */
    public abstract int getAdType();

    /** Takes the pool settings of the current request. */
    public abstract void initAdPoolParams(Context context);

    /** Passes a candidate's new state to whoever loads it. */
    public abstract void notifyAdStatus(ParallelAdBean adBean);

    /** The round's pool time ran out. */
    public abstract void notifyLoadTimeOut();

    public abstract void postResult(T result);

    /**
     * Creates the ad for bean through its platform's factory and starts its load; null when the
     * platform has no such ad.
     */
    public abstract T requestAd(Context context, ParallelAdBean bean, Map<String, Object> params,
                                AvdParallelCallBack callBack);

    /** Frees an ad that lost or was dropped. */
    public abstract void releaseAd(T ad);

    /** Starts a round: clears the last one's results and arms the pool time-out. */
    public void startLoad(Context context) {
        hasDestroy = false;
        bestAd = null;
        bestParallelAd = null;
        validAds.clear();
        parallelAdMap.clear();
        initAdPoolParams(context);
        timeoutHandler.removeCallbacks(poolTimeout);
        timeoutHandler.postDelayed(poolTimeout, currentPoolTimeOut);
    }

    public T getBestParallelAd() {
        return bestParallelAd;
    }

    public ParallelAdBean getBestParallelAdBean() {
        return bestAd;
    }

    /** Who hears the winning ad's events. */
    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        this.callBackForAdAction = callBackForAdAction;
    }

    /**
     * An event of one of the round's ads: the round's data is added to map and, for the winning
     * ad, it goes on to the action callback.
     */
    public void onAdEvent(ParallelAdBean bean, int action, Map<String, Object> map) {
        if (!map.containsKey("adPlat")) {
            map.put("adPlat", bean.getAdPlat());
        }
        if (!map.containsKey("adId")) {
            map.put("adId", bean.getAdId());
        }
        map.put("tag", tag);
        map.put("price_param", bean.getPrice());
        if (action == AvdParallelCallBack.ACTION_SHOW && bean.isCompeteAd() && bean.getPrice() != -1) {
            map.put("win_price", bean.getPrice());
        }
        if (bean == bestAd && callBackForAdAction != null) {
            callBackForAdAction.onHandle(action, map);
        }
    }

    public void onAdDismissed(ParallelAdBean bean, int dismissType) {
        if (bean == bestAd && callBackForAdAction != null) {
            callBackForAdAction.onAdDismiss(dismissType);
        }
    }

    public void destroy() {
        timeoutHandler.removeCallbacks(poolTimeout);
        for (Map.Entry<ParallelAdBean, T> e : parallelAdMap.entrySet()) {
            releaseAd(e.getValue());
        }
        parallelAdMap.clear();
        validAds.clear();
        bestAd = null;
        bestParallelAd = null;
        callBackForAdAction = null;
    }

    public void log(String msg) {
        Log.d(logTag, msg);
    }

    public void logError(String msg) {
        Log.e(logTag, msg);
    }
}

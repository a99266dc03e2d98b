package com.android.app.content.avds.parallel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.app.content.avds.AvdParallelCallBack;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the ads of one logic platform for a {@link ParallelAdManager}: one after another in
 * request order until one loads, each within the channel's time-out; then tells the manager what
 * it got (possibly nothing).
 *
 * @param <T> the ad class
 */
public class ParallelAdHolder<T> {

    private final ParallelAdManager<T> manager;
    private final Context context;
    private final String logicPlat;
    private final List<ParallelAdBean> beans;
    private final ParellelAdLevelResultBean resultBean;
    private final long timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The ad this holder brought to the round (set by the manager for the winner). */
    public T parallelAd;

    private Runnable timeout;
    private T currentAd;
    private ParallelAdBean currentBean;
    private ParallelAdBean loadedBean;
    private int next;
    private boolean posted;
    private boolean destroyed;

    public ParallelAdHolder(ParallelAdManager<T> manager, Context context, String logicPlat,
                            List<ParallelAdBean> beans, ParellelAdLevelResultBean resultBean, long timeoutMillis) {
        this.manager = manager;
        this.context = context;
        this.logicPlat = logicPlat;
        this.beans = new ArrayList<>(beans);
        Collections.sort(this.beans, (a, b) -> Integer.compare(a.getRequestOrder(), b.getRequestOrder()));
        this.resultBean = resultBean;
        this.timeoutMillis = timeoutMillis;
    }

    /** Price first, then request order: the best ad ends up first. */
    public static void sortAds(List<ParallelAdBean> ads) {
        Collections.sort(ads, (a, b) -> {
            if (a.getPrice() != b.getPrice()) {
                return Integer.compare(b.getPrice(), a.getPrice());
            }
            return Integer.compare(a.getRequestOrder(), b.getRequestOrder());
        });
    }

    public String getLogicPlat() {
        return logicPlat;
    }

    /** The platform of the ad being loaded or loaded last. */
    public int getAdPlat() {
        ParallelAdBean bean = currentBean != null ? currentBean : (beans.isEmpty() ? null : beans.get(0));
        return bean == null ? 0 : bean.getAdPlat();
    }

    /** The candidate that loaded, or null. */
    public ParallelAdBean getAdBean() {
        return loadedBean;
    }

    public void load() {
        loadNext();
    }

    private void loadNext() {
        if (destroyed || posted) {
            return;
        }
        if (next >= beans.size()) {
            post();
            return;
        }
        final ParallelAdBean bean = beans.get(next++);
        currentBean = bean;
        bean.setStatus(AdStatus.LOADING);
        Map<String, Object> params = new HashMap<>();
        params.put("adId", bean.getAdId());
        params.put("adPlat", bean.getAdPlat());
        params.put("tag", bean.getTag());
        params.put("price", bean.getPrice());
        T ad = manager.requestAd(context, bean, params, new HolderCallBack(bean));
        if (ad == null) {
            bean.setStatus(AdStatus.FAILED);
            loadNext();
            return;
        }
        currentAd = ad;
        timeout = () -> {
            if (bean == currentBean && bean.getStatus() == AdStatus.LOADING) {
                bean.setStatus(AdStatus.TIMEOUT);
                manager.log("holder " + logicPlat + " timeout: " + bean);
                dropCurrent();
                loadNext();
            }
        };
        handler.postDelayed(timeout, timeoutMillis);
    }

    private void dropCurrent() {
        if (currentAd != null) {
            manager.releaseAd(currentAd);
            currentAd = null;
        }
    }

    private void post() {
        if (posted) {
            return;
        }
        posted = true;
        handler.removeCallbacks(timeout);
        manager.postBestAd(context, this, resultBean);
    }

    /** Another ad won: this holder's ad, if it is not the winner, is freed. */
    public void notifyBestAd(ParallelAdBean bestAd) {
        if (loadedBean != null && loadedBean != bestAd) {
            dropCurrent();
        }
    }

    public void notifyAdStatus(ParallelAdBean adBean) {
        Log.d("ParallelAdHolder", "notifyAdStatus: " + logicPlat + ", " + adBean.getStatus());
        if (adBean == loadedBean && adBean.getStatus() == AdStatus.FAILED) {
            dropCurrent();
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        // A loaded ad is in the manager's map, which frees it; only an ad still loading is left.
        if (loadedBean == null) {
            dropCurrent();
        }
    }

    private class HolderCallBack extends AvdParallelCallBack {
        private final ParallelAdBean bean;

        HolderCallBack(ParallelAdBean bean) {
            this.bean = bean;
        }

        @Override
        public void onAdHandle(int action, Map<String, Object> map) {
            final Map<String, Object> data = map == null ? new HashMap<>() : map;
            handler.post(() -> handle(action, data));
        }

        private void handle(int action, Map<String, Object> map) {
            if (destroyed) {
                return;
            }
            if (bean == currentBean && bean.getStatus() == AdStatus.LOADING) {
                if (action == ACTION_FILLED) {
                    bean.setStatus(AdStatus.SUCCESS);
                    loadedBean = bean;
                    manager.parallelAdMap.put(bean, currentAd);
                    post();
                } else if (action == ACTION_FAILED || action == ACTION_TIMEOUT) {
                    bean.setStatus(AdStatus.FAILED);
                    dropCurrent();
                    loadNext();
                }
            }
            manager.onAdEvent(bean, action, map);
        }

        @Override
        public void onAdDismissed() {
            onAdDismissed(0);
        }

        @Override
        public void onAdDismissed(int dismissType) {
            handler.post(() -> manager.onAdDismissed(bean, dismissType));
        }
    }
}

package com.android.app.content.avds.parallel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.request.AdRequestParams;
import com.android.app.content.avds.strategy.AdLoader;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loading engine of the parallel ad loaders: the candidates of a round come in levels; all ads of
 * a level load at once, each through its platform's factory, and the level ends when every ad
 * answered or the level timed out. The best loaded ad (price first) wins; a level without any ad
 * passes on to the next. Subclasses say how an ad of their kind is requested, shown and released.
 *
 * @param <T> the ad class handed out by {@link #getBestAd}
 */
public abstract class ParallelAdEngine<T> implements AdLoader<T> {

    private static final long DEFAULT_LEVEL_TIMEOUT = 5000L;

    protected String logTag = "ParallelAdLoader";
    protected ParallelAdBean parallelAdBean;
    protected int adPosition;
    protected int refreshMode;
    protected String tag = "#";
    protected String strategyType = "#";
    protected Context context;
    protected Activity activity;
    protected CallBackForAdAction callBackForAdAction;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<List<ParallelAdBean>> levels = new ArrayList<>();
    private final Map<ParallelAdBean, Object> levelAds = new LinkedHashMap<>();
    private final Map<Object, ParallelAdBean> adBeans = new HashMap<>();
    private Runnable callback;
    private Runnable levelTimeout;
    private Object bestAdObject;
    private int levelIndex;
    private long levelTimeoutMillis = DEFAULT_LEVEL_TIMEOUT;
    private long loadStartTime;
    private long successTime;
    private boolean finished;
    private boolean requesting;
    private ViewGroup container;

    // ---- what subclasses supply ----

    /** {@link AvdsFactory#getAD} type of the ads. */
    protected abstract int getAdType();

    /** Slot key prefix ("banner", "splash"); the slot key is prefix_position. */
    protected abstract String getPositionName();

    public abstract String getDescription();

    public abstract boolean needsPreload();

    /** Sees every event of every ad of the round (settingPull is the refresh mode). */
    public abstract void onHandle(Context context, int status, Map<String, Object> map, int settingPull, boolean deepHome);

    /** Builds the chosen ad's view. */
    public abstract void renderBanner();

    /** Shows the chosen ad. */
    public abstract boolean showBanner(ViewGroup container);

    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    /** Prepares a candidate before loading, when {@link #needsPreload} says so. */
    protected abstract void preloadAd(Context context, ParallelAdBean bean);

    /** Starts loading ad (made by its platform's factory) for bean. */
    protected abstract void requestAd(Context context, AvdParallelCallBack callBack, ViewGroup container,
                                      Map<String, Object> params, Object ad, ParallelAdBean bean);

    /** Frees an ad that lost or was dropped. */
    protected abstract void releaseAd(Object ad);

    /** The winning ad of the round (null when none). */
    protected abstract void onAdChosen(Object ad);

    /** Levels as they are loaded; the default keeps the request's levels. */
    protected List<List<ParallelAdBean>> arrangeLevels(List<List<ParallelAdBean>> levels) {
        return levels;
    }

    /**
     * Whether the level may end as soon as bean loaded; the default waits for every ad of the
     * level.
     */
    protected boolean canFinishEarly(ParallelAdBean bean, List<ParallelAdBean> level) {
        return false;
    }

    // ---- AdLoader ----

    @Override
    public boolean init(Context context, int position, List<List<ParallelAdBean>> levels,
                        AdRequestParams requestParams, Runnable callback) {
        reset();
        this.context = context;
        this.adPosition = position;
        this.callback = callback;
        if (requestParams != null) {
            tag = requestParams.getAd_tag();
            strategyType = requestParams.getTy();
            if (requestParams.getPoolTimeOut() > 0) {
                levelTimeoutMillis = requestParams.getPoolTimeOut();
            }
        }
        List<List<ParallelAdBean>> list = new ArrayList<>();
        if (levels != null) {
            for (List<ParallelAdBean> level : arrangeLevels(levels)) {
                if (level != null && !level.isEmpty()) {
                    list.add(new ArrayList<>(level));
                }
            }
        }
        this.levels = list;
        Log.d(logTag, getDescription() + " init: position = " + position + ", levels = " + list.size());
        return !list.isEmpty();
    }

    /** The request path of a banner round is its refresh mode. */
    @Override
    public void setRequestPath(int requestPath) {
        setRefreshMode(requestPath);
    }

    @Override
    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        this.callBackForAdAction = callBackForAdAction;
    }

    @Override
    public void load(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        loadStartTime = System.currentTimeMillis();
        finished = false;
        levelIndex = 0;
        startLevel();
    }

    @Override
    public T getBestAd() {
        return castBest(bestAdObject);
    }

    /** The chosen ad as the loader's ad type. */
    protected abstract T castBest(Object ad);

    @Override
    public ParallelAdBean getBestParallelAdBean() {
        return parallelAdBean;
    }

    @Override
    public void prepareShow() {
        if (bestAdObject != null) {
            renderBanner();
        }
    }

    @Override
    public boolean showAd(ViewGroup container) {
        return bestAdObject != null && showBanner(container);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        for (Object ad : new ArrayList<>(adBeans.keySet())) {
            releaseAd(ad);
        }
        levelAds.clear();
        adBeans.clear();
        bestAdObject = null;
        parallelAdBean = null;
        onAdChosen(null);
        finished = false;
    }

    @Override
    public void destroy() {
        reset();
        callback = null;
        callBackForAdAction = null;
    }

    /** Milliseconds since loading started. */
    public long getDiffLoadTime() {
        return Math.abs(System.currentTimeMillis() - loadStartTime);
    }

    /** Milliseconds since the winner was chosen. */
    public long getDiffSuccessTime() {
        return Math.abs(System.currentTimeMillis() - successTime);
    }

    // ---- the round ----

    private String slotKey() {
        return getPositionName() + "_" + adPosition;
    }

    private void startLevel() {
        if (levelIndex >= levels.size()) {
            finish(null, null);
            return;
        }
        List<ParallelAdBean> level = levels.get(levelIndex);
        Log.d(logTag, getDescription() + " startLevel " + levelIndex + ": " + level);
        levelAds.clear();
        requesting = true;
        for (int i = 0; i < level.size(); i++) {
            if (finished) {
                break;
            }
            ParallelAdBean bean = level.get(i);
            if (bean.getRequestOrder() == 0) {
                bean.setRequestOrder(i + 1);
            }
            bean.setThreadLoadIndex(i);
            bean.setTag(tag);
            bean.setStatus(AdStatus.LOADING);
            if (needsPreload()) {
                preloadAd(context, bean);
            }
            Object ad = createAd(bean);
            if (ad == null) {
                bean.setStatus(AdStatus.FAILED);
                continue;
            }
            levelAds.put(bean, ad);
            adBeans.put(ad, bean);
            AdReportKeys.recordRequest(slotKey());
            try {
                requestAd(context, new AdCallBack(bean, ad), container, paramsOf(bean), ad, bean);
            } catch (Exception e) {
                Log.e(logTag, "startLevel: request failed " + bean + ", " + e);
                bean.setStatus(AdStatus.FAILED);
            }
        }
        requesting = false;
        if (finished) {
            return;
        }
        final int index = levelIndex;
        levelTimeout = () -> onLevelTimeout(index);
        mainHandler.postDelayed(levelTimeout, levelTimeoutMillis);
        checkLevel();
    }

    private Object createAd(ParallelAdBean bean) {
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
        if (factory == null) {
            Log.d(logTag, "createAd: no factory for " + bean.getAdPlat());
            return null;
        }
        Object ad = factory.getAD(getAdType());
        if (ad instanceof NativeAvd) {
            ((NativeAvd) ad).rootFactory = factory;
            ((NativeAvd) ad).context = context;
        }
        return ad;
    }

    private Map<String, Object> paramsOf(ParallelAdBean bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("adId", bean.getAdId());
        params.put("adPlat", bean.getAdPlat());
        params.put("tag", tag);
        params.put("price", bean.getPrice());
        params.put("order", bean.getRequestOrder());
        return params;
    }

    private void onLevelTimeout(int index) {
        if (finished || index != levelIndex) {
            return;
        }
        for (Map.Entry<ParallelAdBean, Object> e : levelAds.entrySet()) {
            ParallelAdBean bean = e.getKey();
            if (bean.getStatus() == AdStatus.LOADING) {
                bean.setStatus(AdStatus.TIMEOUT);
                AdReportKeys.recordTimeout(slotKey());
                Map<String, Object> map = paramsOf(bean);
                onHandle(context, AvdParallelCallBack.ACTION_TIMEOUT, map, refreshMode, false);
            }
        }
        checkLevel();
    }

    private void checkLevel() {
        if (finished || requesting || levelIndex >= levels.size()) {
            return;
        }
        List<ParallelAdBean> level = levels.get(levelIndex);
        List<ParallelAdBean> loaded = new ArrayList<>();
        boolean pending = false;
        for (ParallelAdBean bean : level) {
            if (bean.getStatus() == AdStatus.SUCCESS) {
                loaded.add(bean);
            } else if (bean.getStatus() == AdStatus.LOADING) {
                pending = true;
            }
        }
        if (pending) {
            return;
        }
        mainHandler.removeCallbacks(levelTimeout);
        if (loaded.isEmpty()) {
            for (Object ad : levelAds.values()) {
                drop(ad);
            }
            levelIndex++;
            startLevel();
            return;
        }
        ParallelAdHolder.sortAds(loaded);
        ParallelAdBean best = loaded.get(0);
        finish(best, levelAds.get(best));
    }

    private void finish(ParallelAdBean best, Object ad) {
        if (finished) {
            return;
        }
        finished = true;
        mainHandler.removeCallbacks(levelTimeout);
        for (Map.Entry<ParallelAdBean, Object> e : new ArrayList<>(levelAds.entrySet())) {
            if (e.getValue() != ad) {
                drop(e.getValue());
            }
        }
        bestAdObject = ad;
        parallelAdBean = best;
        successTime = System.currentTimeMillis();
        onAdChosen(ad);
        Log.d(logTag, getDescription() + " finish: best = " + best + ", loadTime = " + getDiffLoadTime());
        Runnable cb = callback;
        if (cb != null) {
            cb.run();
        }
    }

    private void drop(Object ad) {
        if (ad != null && adBeans.remove(ad) != null) {
            releaseAd(ad);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * One ad's events: they settle its load, go to {@link #onHandle}, and once the ad won, go on to
     * the action callback.
     */
    private class AdCallBack extends AvdParallelCallBack {
        private final ParallelAdBean bean;
        private final Object ad;

        AdCallBack(ParallelAdBean bean, Object ad) {
            this.bean = bean;
            this.ad = ad;
        }

        @Override
        public void onAdHandle(int action, Map<String, Object> map) {
            final Map<String, Object> data = map == null ? new HashMap<>() : map;
            runOnMain(() -> handle(action, data));
        }

        private void handle(int action, Map<String, Object> map) {
            if (!map.containsKey("adPlat")) {
                map.put("adPlat", bean.getAdPlat());
            }
            if (!map.containsKey("adId")) {
                map.put("adId", bean.getAdId());
            }
            map.put("tag", bean.getTag());
            map.put("price_param", bean.getPrice());
            if (action == ACTION_SHOW && bean.isCompeteAd() && bean.getPrice() != -1) {
                map.put("win_price", bean.getPrice());
            }
            onHandle(context, action, map, refreshMode, false);
            if (action == ACTION_FILLED && bean.getStatus() == AdStatus.LOADING) {
                bean.setStatus(AdStatus.SUCCESS);
                if (canFinishEarly(bean, levels.get(Math.min(levelIndex, levels.size() - 1)))) {
                    finish(bean, ad);
                } else {
                    checkLevel();
                }
            } else if ((action == ACTION_FAILED || action == ACTION_TIMEOUT) && bean.getStatus() == AdStatus.LOADING) {
                bean.setStatus(AdStatus.FAILED);
                checkLevel();
            }
            if (ad == bestAdObject && callBackForAdAction != null) {
                callBackForAdAction.onHandle(action, map);
            }
        }

        @Override
        public void onAdDismissed() {
            onAdDismissed(0);
        }

        @Override
        public void onAdDismissed(int dismissType) {
            runOnMain(() -> {
                if (ad == bestAdObject && callBackForAdAction != null) {
                    callBackForAdAction.onAdDismiss(dismissType);
                }
            });
        }
    }
}

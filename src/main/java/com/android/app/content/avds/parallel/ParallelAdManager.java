/*
 * Runs one bidding round for an ad slot. init groups the configured ads by logic platform,
 * initialises an ad factory per platform and starts one load per platform through the subclass's
 * startLoad. Each platform reports back once through postBestAd. When the number of reported
 * platforms reaches logicPlatCount, the valid ads are sorted and the first becomes bestAd;
 * sub-holders are told the winner, statistics are sent, the result is saved under the probe id,
 * and the init callback is posted to the main thread. destroy clears pending main-thread work and
 * makes later postBestAd calls return early.
 */
package com.android.app.content.avds.parallel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.base.BaseAdChannel;
import com.android.app.content.avds.request.AdRecordManager;
import com.android.app.content.avds.request.AdRequestParams;
import com.android.app.content.avds.config.AdSwitchUtil;
import com.android.app.content.avds.insert.InsertAdChannel;
import com.android.app.content.avds.AdStatistics.AdReportHelper;
import com.android.app.content.avds.splash.SplashAdChannel;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiEvent;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.CommonUtil.AppVersionUtil;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.launch.AccountChecker;
import com.welrilio.wfx.launch.AppStartup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 并行拉取各逻辑平台的广告，并选出最优广告
 */
public abstract class ParallelAdManager<T> extends BaseAdChannel<T> {

    /**
     * Passed unchanged to every per-platform startLoad call; read from the request params in init.
     */
    private int parallelNum;

    /**广告池*/
    private int poolNum;
    /**
     * Pool size and timeout from the request; initAdPoolParams copies each into the current pool
     * settings only when it is positive.
     */
    private int poolTimeOut;


    /**开启一波竞价的时间*/
    private long startTime;

    /**最后一次选取出最优广告的时间*/
    private long bestAdTime;

    /**
     * Holder of the winning ad, found through adToHolderMap after sorting; it stays null while no
     * valid ad has been posted.
     */
    protected ParallelAdHolder<T> bestAdHolder;

    /**
     * Bound to the main looper, so the init callback and onBestAdChosen run on the UI thread
     * whichever thread reported the result.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps each logic platform to its ads in config order; it is rebuilt by each parseAdConfig
     * call, and its key count becomes logicPlatCount.
     */
    public Map<String, List<ParallelAdBean>> logicPlatListMap;

    /**
     * Lets the winner found by sorting validAds be traced back to the holder that posted it.
     */
    private Map<ParallelAdBean, ParallelAdHolder<T>> adToHolderMap = new HashMap<>();

    /**
     * Holders that are told the winning ad and are destroyed with this manager.
     */
    public List<ParallelAdHolder<T>> subAdHolders = new ArrayList<>();

    /**
     * One entry per logic platform that has posted; the list is wrapped as synchronized, and its
     * size compared with logicPlatCount decides when the round completes.
     */
    public List<ParellelAdResultBean.AdResult> adResults = Collections.synchronizedList(new ArrayList<>());

    /**
     * Used by notifyAdStatus to route a bean's status to the holder of its logic platform.
     */
    public Map<String, ParallelAdHolder<T>> logicPlatAdMap = new HashMap();

    public Map<Integer, Integer> retryCounts = new HashMap<>();

    /**
     * Both getters return the same winner; it is null until postBestAd has chosen one.
     */
    public ParallelAdBean getBestAd() {
        return bestAd;
    }

    public ParallelAdBean getCurrentAd() {
        return bestAd;
    }

    @Override
    public void initAdPoolParams(Context context) {

        // Example: poolNum 3 and poolTimeOut 0 set currentPoolNum to 3 but keep the existing
        // currentPoolTimeOut.
        if (poolNum > 0) {
            currentPoolNum = poolNum;
        }

        if (poolTimeOut > 0) {
            currentPoolTimeOut = poolTimeOut;
        }

        log("initAdPoolParams: " + currentPoolNum + ", " +
                currentPoolTimeOut);
    }

    public abstract void prepareFactory(Context context);

    /**
     * 平台加载该广告
     */
    protected abstract void startLoad(Context context, int position, List<ParallelAdBean> bean, String strategy,
                                      ParellelAdLevelResultBean resultBean, int parallelNum);

    protected abstract void onBestAdChosen(T adHolder);

    public abstract String getAdTypeName();

    /**
     * Starts one round and returns true only when loads were started. On every false return the
     * callback is run or posted, so the caller is still released. On success, postBestAd posts the
     * callback later, once all logic platforms have reported.
     */
    public boolean init(Context context, int position, Runnable callback,
                        List<List<ParallelAdBean>> lists, AdRequestParams requestParams) {
        log("init: " + position + ", " + lists);
        // With a null context but a callback, the callback runs synchronously on the calling
        // thread instead of being posted.
        if (context == null || callback == null) {
            if (callback != null) {
                callback.run();
            }
            return false;
        }

        // Start of this round, read by getElapsedSinceInit.
        startTime = System.currentTimeMillis();

        this.callback = callback;
        this.position = position;
        this.pos = requestParams.getPos_id();

        log("init: position = " + position + ", " + pos +", " +
                (lists != null ? lists.size() : null));

        // No config at all is reported with the same missing-config status as a config that parses
        // to nothing.
        if (lists == null || lists.isEmpty()) {
            log("init: lists is empty");
            BiEvent.create()
                    .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(getAdType()))
                    .put("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .put("da_ad_pull_status", "广告配置不存在")
                    .put("da_tag", tag)
                    .put("da_strategy_type", strategyType)
                    .report("da_ad_event_show");
            if (this.callback != null) {
                mainHandler.post(this.callback);
            }
            return false;
        }

        // Strategy and tag must be set before parseAdConfig, which copies tag into each bean and
        // compares strategy with the price strategy.
        probeId = requestParams.getProbeId();
        batchId = requestParams.getBatchId();
        strategy = requestParams.getStrategy();
        parallelNum = requestParams.getParallelNum();

        poolNum = requestParams.getPoolNum();
        poolTimeOut = requestParams.getPoolTimeOut();

        tag = requestParams.getAd_tag();
        strategyType = requestParams.getTy();

        log("init: mTag = " + tag + ", ty = " + strategyType + ", mStrategy = " + strategy +
                ", mProbe_id = " + probeId + ", mBatch_id = " + batchId +
                ", mParallel_num = " + parallelNum + ", mPool_num = " + poolNum + ", mPool_time_out = " + poolTimeOut);

        if (!parseAdConfig(context, lists)) {
            log("init: list is empty");
            BiEvent.create().put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(getAdType()))
                    .put("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .put("da_ad_pull_status", "广告配置不存在")
                    .put("da_tag", tag)
                    .put("da_strategy_type", strategyType)
                    .report("da_ad_event_show");
            if (this.callback != null) {
                mainHandler.post(this.callback);
            }
            return false;
        } else {

            // The key is looked up from the ad type prefix and the position joined by an
            // underscore.
            positionKey = AdReportHelper.AdReportKeys.getPositionKey(
                    AdReportHelper.AdReportKeys.getAdTypePrefix(getAdType()) + "_" + position);
            BiEvent.create().put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(position))
                    .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(getAdType()))
                    .put("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .put("da_ad_pull_status", "广告配置存在")
                    .put("da_tag", tag)
                    .put("da_strategy_type", strategyType)
                    .report("da_ad_event_show");

        }

        // The round completes when this many distinct logic platforms have posted to postBestAd.
        logicPlatCount = logicPlatListMap.size();

        // Only splash channels prepare their factory here.
        if (this instanceof SplashAdChannel) {
            prepareFactory(context);
        }

        log("start init: factory " + logicPlatCount);
        // Each logic platform's factory is initialised from the ad platform of its first bean, and
        // empty lists are skipped; the returned factory is only logged.
        for (String logicPlat : logicPlatListMap.keySet()) {
            List<ParallelAdBean> list = logicPlatListMap.get(logicPlat);
            if (list != null && !list.isEmpty()) {
                ParallelAdBean adBean = list.get(0);
                AvdsFactory adFactory = InitFactory.initAdFactory(context, adBean.getAdPlat());
                log("init: factory = " + adBean + ", " + adFactory);
            }
        }
        log("end init: factory");

        // One result bean, carrying batch, probe, pos, type name and tag, is shared by every
        // startLoad call of this round.
        ParellelAdLevelResultBean resultBean = new ParellelAdLevelResultBean();
        resultBean.setBatch_id(batchId);
        resultBean.setProbe_id(probeId);
        resultBean.setPos(pos);
        resultBean.setTy(getAdTypeName());
        resultBean.setTag(tag);

        // The one-argument startLoad runs before the per-platform loads below.
        startLoad(context);
        BiEvent.create().put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(position))
                .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(getAdType()))
                .put("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .put("da_ad_pull_status", "广告开始拉取")
                .put("da_ad_app_is_foreground", AppStartup.isForeground())
                .put("da_tag", tag)
                .put("da_strategy_type", strategyType)
                .report("da_ad_event_show");
        // One load per logic platform, each given its whole ordered list of beans.
        for (String logicPlat : logicPlatListMap.keySet()) {
            List<ParallelAdBean> list = logicPlatListMap.get(logicPlat);
            startLoad(context, position, list, strategy, resultBean, parallelNum);
        }
        return true;
    }

    /**
     * Called once per logic platform with its holder, or with null; results after destroy are
     * ignored. The last expected report triggers winner selection and posts the callback.
     */
    protected void postBestAd(Context context, ParallelAdHolder<T> adHolder, ParellelAdLevelResultBean parellelResult) {
        log("postBestAd: hasDestroy = " + hasDestroy + ", " + adHolder);
        if (hasDestroy) {
            return;
        }
        String logicPlat = null;
        ParellelAdResultBean.AdResult adResult = new ParellelAdResultBean.AdResult();
        if (adHolder != null) {
            logicPlat = adHolder.getLogicPlat();
            // A second post from the same logic platform is dropped, so each platform counts only
            // once toward logicPlatCount.
            for (ParellelAdResultBean.AdResult ad : adResults) {
                if (TextUtils.equals(ad.getLogicPlat(), logicPlat)) {
                    logError("postBestAd: has posted " + logicPlat);
                    return;
                }
            }
            adResult.setLogicPlat(logicPlat);
            adResult.setAdPlat(adHolder.getAdPlat());
            adResult.setPos(pos);
            adResult.setTy(getAdTypeName());
            // A holder without an ad bean still counts as reported but adds no candidate, leaving
            // a result with no id or price.
            if (adHolder.getAdBean() != null) {
                log("postBestAd: " + adHolder.getAdBean() + ", " + validAds.size());
                ParallelAdBean allAd = adHolder.getAdBean();
                adResult.setId(allAd.getId());
                adResult.setPrice(allAd.getPrice());
                adResult.setAdPlat(allAd.getAdPlat());
                adResult.setAdId(allAd.getAdId());
                validAds.add(allAd);
                adToHolderMap.put(allAd, adHolder);

            }

            log("postBestAd: adResult = " + adResult);
            adResults.add(adResult);
        }

        log("postBestAd: logicPlatCount = " + logicPlatCount +
                ", " + adResults.size() + ", logic_plat = " + logicPlat);
        // Example: with three logic platforms, the third distinct post makes the size 3 and
        // selection runs; a later call with a null holder adds nothing but passes this check
        // again.
        if (adResults.size() >= logicPlatCount) {
            ParellelAdResultBean parellelAdResultBean = new ParellelAdResultBean();
            parellelAdResultBean.setBatch_id(batchId);
            parellelAdResultBean.setProbe_id(probeId);
            parellelAdResultBean.setTag(tag);
            parellelAdResultBean.setLaunchStatus(SplashManager.isColdStart() ? 1 : 2);
            parellelAdResultBean.setResults(adResults);
            parellelAdResultBean.setPos(pos);
            parellelAdResultBean.setTy(getAdTypeName());
            // Sorted so that index 0 is the winner; bestParallelAd is looked up from parallelAdMap
            // by the same bean.
            ParallelAdHolder.sortAds(validAds);

            if (!validAds.isEmpty()) {
                bestAd = validAds.get(0);
                bestAdHolder = adToHolderMap.get(bestAd);
                bestParallelAd = parallelAdMap.get(bestAd);
                // Copies the matching parallel ad onto the winning holder.
                bestAdHolder.parallelAd = bestParallelAd;
                parellelAdResultBean.setWinId(bestAd.getAdId());

                bestAdTime = System.currentTimeMillis();
                log("postBestAd: SDK最优广告: " + bestAdHolder.getAdBean() + ", bestParallelAd = " + bestParallelAd);

                // Every sub-holder learns the winning bean, including those that lost.
                for (ParallelAdHolder<T> subHolder : subAdHolders) {
                    subHolder.notifyBestAd(bestAd);
                }
            } else {
                logError("postBestAd: SDK无最优广告");
            }

            log("postBestAd: parellelAdResultBean = " + parellelAdResultBean);


            // Defaults to splash; insert channels switch it, and other channels keep the splash
            // value.
            AdStatisticUtil.AD_TYPE type = AdStatisticUtil.AD_TYPE.SPLASH;
            String eventType = "da_ad_post";


            // Only splash channels send the da_ad_post event, with da_success when a parallel ad
            // was found for the winner.
            if (this instanceof SplashAdChannel) {
                type = AdStatisticUtil.AD_TYPE.SPLASH;
                BiEvent dataReport = BiEvent.create().put("da_splash_pos", position)
                        .put("da_strategy_type", strategyType)
                        .put("da_tag", tag);
                if (bestAd != null) {
                    dataReport.put("da_ad_id", bestAd.getAdId())
                            .put("da_ad_plat", bestAd.getAdPlat());
                }
                dataReport.put("da_result", bestParallelAd != null ? "da_success" : "da_fail")
                        .report(eventType);
            } else if (this instanceof InsertAdChannel) {
                type = AdStatisticUtil.AD_TYPE.INSERT;
            }
            // ad_use is 1 when a winning parallel ad exists, otherwise 2.
            String build = ParamsBuilder.getInstance().start()
                    .put("ad_type", AdStatisticUtil.INSTANCE.getAdTypeValue(type))
                    .put("ad_pos", position)
                    .put("ad_tag", tag)
                    .put("ad_use", bestParallelAd != null ? 1 : 2)
                    .put("apkVer", AppVersionUtil.getApkVersion(context))
                    .build();
            LogUtil.d(logTag, "postBestAd: build = " + build);
            EventReporter.getInstance().start()
                    .setName("广告行为统计")
                    .setId(130000)
                    .setType(6)
                    .setParams(build)
                    .send(context);

            // The result is stored under the probe id; the account reset runs only when the reset
            // switch is 1, using the level result passed in.
            AdRecordManager.getInstance().saveResult(probeId, parellelAdResultBean);
            if (AdSwitchUtil.getResetSwitch(context) == 1) {
                AccountChecker.resetLogicAccountToLocal(context, parellelResult);
            }
            // Releases the caller of init once per completed round, on the main thread.
            if (callback != null) {
                mainHandler.post(callback);
            }
        }
    }

    /**
     * Groups every bean by logic platform while stamping each with its position: requestOrder is
     * the 1-based index inside its inner list and arrayIndex is the inner list's index. Returns
     * true when at least one bean was grouped.
     */
    public boolean parseAdConfig(Context context, List<List<ParallelAdBean>> lists) {
        if (lists == null || lists.size() == 0) {
            logError("parseAdConfig2: list is empty");
            return false;
        }
        logicPlatListMap = new HashMap<>();

        try {
            // Any exception is only printed, so a failure mid-way keeps the beans grouped so far
            // and may still return true.
            for (int i=0;i<lists.size();i++) {
                List<ParallelAdBean> list = lists.get(i);
                for (int j=0;j<list.size();j++) {
                    ParallelAdBean adBean = list.get(j);
                    // Example: lists [[A on x, B on y], [C on x]] give x to [A, C] and y to [B]; A
                    // has order 1 index 0, B order 2 index 0, C order 1 index 1.
                    adBean.setRequestOrder(j + 1);
                    adBean.setArrayIndex(i);
                    adBean.setStatus(AdStatus.WAITING);
                    // A configured price of -1 marks the bean as a compete ad; price comparison is
                    // used only under the price strategy.
                    adBean.setCompeteAd(adBean.getPrice() == -1);
                    adBean.setUsePriceCompare(TextUtils.equals(strategy, ParallelStrategyBean.TAG_STRATEGY_PRICE
                    ));
                    adBean.setTag(tag);
                    if (logicPlatListMap.containsKey(adBean.getLogicPlat())) {
                        logicPlatListMap.get(adBean.getLogicPlat()).add(adBean);
                    } else {
                        List<ParallelAdBean> list1 = new ArrayList<>();
                        list1.add(adBean);
                        logicPlatListMap.put(adBean.getLogicPlat(), list1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log("parseAdConfig: aplatListMap size = " + logicPlatListMap.size());

        return !logicPlatListMap.isEmpty();

    }

    @Override
    public void notifyAdStatus(ParallelAdBean adBean) {
        // A null bean, or a logic platform with no holder in logicPlatAdMap, is ignored.
        if (adBean != null) {
            String logicPlat = adBean.getLogicPlat();
            boolean hasAdHolder = logicPlatAdMap.containsKey(logicPlat);
            log("notifyAdStatus2LogicPlat: " + logicPlat + ", " + hasAdHolder);
            if (hasAdHolder) {
                logicPlatAdMap.get(logicPlat).notifyAdStatus(adBean);
            }
        }
    }

    @Override
    public void notifyLoadTimeOut() {
        log("notifyAdLoadTimeOut: ");
    }

    /**
     * Hands the chosen result to onBestAdChosen on the main thread; posting returns at once.
     */
    @Override
    public void postResult(T result) {

        try {
            // 切到主线程处理结果
            mainHandler.post(() -> handleResult(result));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResult(T result) {
        onBestAdChosen(result);
    }

    /**
     * Removing all main-handler callbacks also cancels a posted init callback and any pending
     * handleResult calls. Setting hasDestroy makes later postBestAd calls return at once.
     */
    @Override
    public void destroy() {
        log("destroy: " + adResults.size() + ", logicPlatCount = " + logicPlatCount);
        super.destroy();
        mainHandler.removeCallbacksAndMessages(null);
        for (ParallelAdHolder<T> holder : subAdHolders) {
            holder.destroy();
        }
        logicPlatAdMap.clear();
        subAdHolders.clear();
        adResults.clear();
        hasDestroy = true;
        retryCounts.clear();
    }

    /**
     * abs keeps the value non-negative if the wall clock moved backwards.
     */
    public long getElapsedSinceInit() {
        return Math.abs(System.currentTimeMillis() - startTime);
    }

    /**
     * If no winner was chosen, bestAdTime is 0 and this returns the current time in milliseconds
     * since the epoch.
     */
    public long getElapsedSinceBestAd() {
        return  Math.abs(System.currentTimeMillis() - bestAdTime);
    }
}

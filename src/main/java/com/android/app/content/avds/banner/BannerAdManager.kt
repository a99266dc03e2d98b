/*
 * Runs one banner ad load per call and picks the ad to show. loadParallelNativeAd resets the
 * per-load flags and opens an AdRequestParams connection on a new thread. The listener records the
 * session tag, passes a server list of SDK candidates to a strategy AdLoader on the UI thread, and
 * marks when the API side finishes or times out. checkAdResult acts once the SDK side and either
 * the API or the timeout side are done. It compares the SDK's best price with the server's best
 * API bean, loads the winner, sends BI and statistics reports, and shows the ad only to users who
 * are not VIP and not paid. Window focus changes add up banner visible time, and onResume, onStop
 * and release forward to the held ad and loader.
 */
package com.android.app.content.avds.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys
import com.android.app.content.avds.AvdParallelCallBack
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.NativeAvd
import com.android.app.content.avds.NativeAvdChild
import com.android.app.content.avds.banner.view.ViewPollingLayout
import com.android.app.content.avds.strategy.AdLoader
import com.android.app.content.avds.cache.AdCacheUtil
import com.android.app.content.avds.request.AdRequestParams
import com.android.app.content.avds.report.AdErrorReporter
import com.android.app.content.avds.splash.SplashManager
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.splash.bean.ParallelAdTimeBean
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ParamsBuilder
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import com.example.bytedancebi.BiEventBuilder
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo
import com.welrilio.wfx.info.PhoneInfoUser
import com.welrilio.wfx.app.TimeUtil
import com.welrilio.wfx.launch.CarouselElement
import com.welrilio.wfx.launch.AppStartup
import com.welrilio.wfx.launch.ContextHolder
import com.welrilio.wfx.launch.PayUtil
import com.welrilio.wfx.launch.SpHelper
import com.welrilio.wfx.launch.VipStatusHelper
import org.json.JSONObject

class BannerAdManager(val context: Context) {
    /**
     * Stamped by reportLoadStart so reportLoadEnd can report how long the config fetch took.
     */
    private var loadStartTime: Long = 0
    /**
     * Stays "#" until onGetSessionId copies the client's tag; every BI event and the cached result
     * carry it.
     */
    var adTag = "#"
    /**
     * Set from the client's ty; "v2" makes loadSdkAdWithList build BannerStrategyPlus, and any
     * other value builds BannerParallelStrategy.
     */
    var strategyType = "#"
    /**
     * Written by onStop: -1 for VIP or VIP-or-free-pay users, otherwise the stop time in epoch
     * milliseconds.
     */
    var stopTime: Long = -1

    /**
     * Reset at each load, then extended in onGetSessionId with session id, client id, tag and
     * strategy, so later logs of one load share a prefix.
     */
    private var logTag = "NativeAdParallelManager"
    /**
     * Blocks a second load while one runs. It is set when the strategy loader starts, and cleared
     * when init fails, at the end of checkAdResult's non-VIP branch, and in release.
     */
    private var isLoadingMultiAd: Boolean = false
    private var isWaitingForShow: Boolean = false
    var rootView: ViewGroup? = null
        private set
    var pollingLayout: ViewPollingLayout? = null
    private var adLoader: AdLoader<NativeAvd>? = null

    /**
     * Best ad from the strategy loader, filled by onSdkAdLoaded and cleared at each onAdSdkDone so
     * an earlier load's ad never joins this comparison.
     */
    private var bestSdkAd: NativeAvd? = null // 来自sdk端
    private var bestParallelAd: ParallelAdBean? = null // 给到服务器和bi的数据来自哪个广告
    /**
     * Bean of the SDK winner. It stays null when the loader found no ad, and that null makes
     * checkAdResult load the API ad without a price check.
     */
    private var sdkParallelAd: ParallelAdBean? = null
    /**
     * The ad currently held; loadApiAd and promoteBestAd destroy the previous one before replacing
     * it.
     */
    private var lastApiAd: NativeAvd? = null
    /**
     * These three completion flags are reset per load; checkAdResult needs loadSdkFinish plus
     * either of the other two.
     */
    private var loadSdkFinish = false
    private var onTimeOutFinish = false
    private var onAdApiDoneFinish = false

    var socketClient: AdRequestParams? = null
        private set
    /**
     * Several callbacks call checkAdResult; this flag lets only the first call that passes the
     * gate do the work.
     */
    private var hasCheckAdResult = false
    private var refreshType: Int? = null

    companion object {
        /**
         * Kept in the companion, so every instance shares it; each load start sets it back to
         * false.
         */
        private var adCheckFlag: Boolean = false

        @JvmStatic
        fun setAdCheckFlag(adCheckFlag: Boolean) {
            Companion.adCheckFlag = adCheckFlag
        }

        @JvmStatic
        fun getAdCheckFlag(): Boolean = adCheckFlag
    }

    val sdkAdMap: SparseArray<CarouselElement> = SparseArray()


    fun getBestParallelAd(): ParallelAdBean? {
        return bestParallelAd
    }

    /**
     * Returns null when there is no network or a load is running. Otherwise it returns the current
     * adLoader, which is still the previous load's loader (null on the first load), because the
     * new one is built later on the UI thread.
     */
    fun loadParallelNativeAd(
        context: Context,
        index: Int,
        refreshType: Int
    ): AdLoader<NativeAvd>? {
        logTag = "NativeAdParallelManager"
        if (!PhoneInfoUser.isAvailable(context)) {
            Log.e(logTag, "getParallelNativeAd: no network")
            return null
        }

        if (isLoadingMultiAd) {
            Log.e(logTag, "getParallelNativeAd: isLoadingMultiAd...")
            return null
        }

        // Clearing these before the request starts keeps flags left from an earlier load from
        // satisfying checkAdResult's gate.
        hasCheckAdResult = false
        loadSdkFinish = false
        onTimeOutFinish = false
        onAdApiDoneFinish = false
        setAdCheckFlag(false)
        this.refreshType = refreshType
        val splashEnable = SplashManager.getInstance().isEnabled
        Log.d(logTag, "getParallelNativeAd: $splashEnable, $isLoadingMultiAd, ${this.refreshType}")
        Log.d(logTag, "getParallelNativeAd:  $rootView")
        reportLoadStart(index)
        AdReportKeys.markLoadStart("banner_$index")
        // The socket work runs off the UI thread, and each listener callback posts its UI-side
        // work back through ThreadUtil.runOnUiThread.
        Thread { startSocketLoad(context, refreshType, index) }.start()
        return adLoader
    }

    private fun startSocketLoad(activity: Context, requestPath: Int, index: Int) {
        // A fresh client each load; the listener below closes over activity, requestPath and index
        // for that load.
        socketClient = AdRequestParams()
        with(socketClient!!) {
            setScene("banner")
            setAdType(1)
            setPos_id("main")
            setListener(object : AdRequestParams.OnSocketClientListener {
                override fun onConnectServerSuccess() {
                    LogUtil.d(logTag, "OnSocketClientListener onConnectServerSuccess: ")
                }

                override fun onGetSessionId() {
                    LogUtil.d(logTag, "OnSocketClientListener onGetSessionId: ${socketClient}")

                    // loadSdkAdWithList later picks its strategy from strategyType, so the value
                    // read here decides which loader is built.
                    adTag = socketClient!!.ad_tag
                    strategyType = socketClient!!.ty
                    AdReportKeys.saveTagInfo("banner", adTag, strategyType)
                    AdReportKeys.setRequestPath(requestPath)
                    logTag = "$logTag-${socketClient!!.getSessionId()}-${socketClient!!.getClientId()}-$adTag-$strategyType"
                }

                override fun onAdSdkDone(l: MutableList<ParallelAdBean>?) {
                    LogUtil.d(logTag, "OnSocketClientListener onAdSdkDone: ")

                    AdStatisticUtil.setBannerLoadTime(adTag)
                    bestSdkAd = null
                    sdkParallelAd = null

                    // A non-empty list starts the SDK candidate load. A null or empty list marks
                    // the SDK side finished with no ad, so the API answer or the timeout alone can
                    // settle the result.
                    if (l?.isNotEmpty() == true) {
                        reportLoadEnd(index)
                        ThreadUtil.runOnUiThread {
                            loadSdkAdWithList(activity, l, index, requestPath)
                        }
                    } else {
                        // Like the other callbacks, this branch posts to the UI thread before
                        // calling checkAdResult.
                        ThreadUtil.runOnUiThread {
                            loadSdkFinish = true
                            checkAdResult(activity, index)
                        }
                    }
                }

                override fun onAdApiDone(l: MutableList<ParallelAdBean>?) {
                    LogUtil.d(logTag, "OnSocketClientListener onAdApiDone: ")
                    // The list argument is not used; checkAdResult asks the client for its best
                    // API bean through getBestAdBean instead.
                    onAdApiDoneFinish = true
                    ThreadUtil.runOnUiThread {
                        checkAdResult(activity, index)
                    }
                }

                override fun onTimeOut() {
                    LogUtil.d(logTag, "OnSocketClientListener onTimeOut: ")
                    // The timeout takes the place of an API answer, so the SDK result can still be
                    // shown when the server never answers.
                    onTimeOutFinish = true
                    ThreadUtil.runOnUiThread {
                        checkAdResult(activity, index)
                    }
                }

                override fun onDisconnect() {
                    LogUtil.d(logTag, "onDisconnect: ")
                }
            })
            connect(activity)
        }
    }


    /**
     * Decides the winner, reports it and shows it. Example: with the SDK done and the timeout
     * fired, it proceeds; with the API done but the SDK still loading, it returns and waits for
     * onSdkAdLoaded.
     */
    private fun checkAdResult(activity: Context, index: Int) {

        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult")
            return
        }

        LogUtil.d(
            logTag,
            "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish, " +
                    "onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult",
        )

        if (loadSdkFinish && (onAdApiDoneFinish || onTimeOutFinish)) {
            hasCheckAdResult = true

            LogUtil.d(
                logTag,
                "checkAdResult: bestSDKBannerAd = $bestSdkAd, lastAd =$lastApiAd, SDKParallelAdBean = $sdkParallelAd"
            )

            var resultBannerAd: NativeAvd? = null
            // With no client, no comparison runs: resultBannerAd stays null and bestParallelAd
            // keeps its earlier value.
            val client = socketClient
            if (client != null) {
                val nativeBannerAdBean = client.getBestAdBean(activity) //api广告
                // 根据返回结果返回最优结果。
                if (nativeBannerAdBean != null) {
                    if (sdkParallelAd == null) {
                        resultBannerAd = loadApiAd(activity, index, nativeBannerAdBean)
                    } else {
                        // Strict comparison, so a tie goes to the SDK. Example: SDK price 50 and
                        // API price 80 loads the API ad, which takes the SDK bean's
                        // threadLoadIndex; if that load returns null, the SDK ad is promoted.
                        if (sdkParallelAd!!.price < nativeBannerAdBean.price) {
                            // api的价格比本地高，使用api广告融合
                            nativeBannerAdBean.threadLoadIndex = sdkParallelAd!!.threadLoadIndex
                            resultBannerAd = loadApiAd(activity, index, nativeBannerAdBean)
                            if (resultBannerAd == null) {
                                promoteBestAd()
                            }
                        } else {
                            //本地最高，使用本地最高的 e 类广告
                            promoteBestAd()
                        }
                    }
                } else {
                    promoteBestAd()
                }
            }

            // The request summaries are sent whether or not a winner exists.
            reportAdLoadStatus(index)

            // No winner when nothing is held, or when neither the SDK nor the API load produced an
            // ad.
            if (lastApiAd == null || (bestSdkAd == null && resultBannerAd == null)) {
                LogUtil.e(logTag, "checkAdResult:结果 无最优广告")

                BiEventBuilder.create()
                    .put("da_ad_position_new", AdReportKeys.getPositionName(index))
                    .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                    .put(
                        "da_ad_start_mode",
                        if (SplashManager.isColdStart()) "冷启动" else "热启动"
                    )
                    .put("da_ad_pull_status", "广告拉取失败")
                    .put("da_tag", adTag)
                    .put("da_strategy_type", strategyType)
                    .send("da_ad_event_show")
            } else {
                LogUtil.d(logTag, "checkAdResult: 产生最优广告: $bestParallelAd")
                AdStatisticUtil.uploadBannerAction(activity, adTag, 2)
                // Same file and key that BannerAdCallBack writes, so this records when a winner
                // was chosen.
                ContextHolder.getContext().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE)
                    .edit().putLong("BannerLastTime", System.currentTimeMillis()).apply()
                if (bestParallelAd != null) {
                    with(bestParallelAd!!) {
                        BiEventBuilder.create()
                            .put("da_ad_position_new", AdReportKeys.getPositionName(index))
                            .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                            .put(
                                "da_ad_start_mode",
                                if (SplashManager.isColdStart()) "冷启动" else "热启动"
                            )
                            .put("da_ad_pull_status", "广告拉取成功")
                            .put("da_ad_app_is_foreground", AppStartup.isForeground())
                            .put("da_ad_refresh_mode", refreshType?.let { AdReportKeys.getRefreshModeName(it) })
                            .put("da_ad_plat", adPlat)
                            .put("da_ad_id", adId)
                            .put("da_ad_thread_load_index", threadLoadIndex)
                            .put("da_ad_is_complete", if (isCompeteAd) 1 else 0) // 0,1
                            .put("da_ad_v4_x_val", v4_x_val)
                            .put("da_ad_v4_x_diff", v4_x_diff)
                            .put("da_ad_price", price)
                            .put("da_tag", adTag)
                            .put("da_strategy_type", strategyType)
                            .put(
                                "da_ad_diff_load_time",
                                AdReportKeys.getDiffLoadTime("banner_$index")
                            )
                            .send("da_ad_event_show")

                        // The cached time is in seconds, unlike the millisecond values stored
                        // elsewhere.
                        val params = JSONObject().put("adPlat", adPlat)
                            .put("adId", adId)
                            .put("price", price)
                            .put("time", System.currentTimeMillis() / 1000)
                            .put("adTag", adTag)
                            .put("ty", strategyType)
                        AdCacheUtil(activity).save("banner", "main", params)
                    }
                }
            }

            LogUtil.d(
                logTag,
                "checkAdResult: bestBannerAd = $lastApiAd, $resultBannerAd, \n$bestSdkAd, bestParallelAdBean = $bestParallelAd"
            )

            // Precondition: the context must be an Activity, or this cast throws
            // ClassCastException.
            val activity1 = activity as Activity
            if (activity1.isFinishing) {
                Log.d(logTag, "checkAdResult: activity is finishing, return")
                return
            }

            // Showing, and clearing isLoadingMultiAd, happen only when all three checks say the
            // user is neither VIP nor paid.
            if (!VipStatusHelper.isVip(activity) && !PayUtil.isPaid(activity) && !VipStatusHelper.isVipOrFreePay(
                    activity
                )
            ) {
                // Same winner test as above, inverted.
                if (lastApiAd != null && (bestSdkAd != null || resultBannerAd != null)) {
                    socketClient?.reportAdShow(activity1, bestParallelAd)
                    // A non-null resultBannerAd means the API ad won and shows itself. Otherwise
                    // the strategy loader shows its own best ad.
                    if (resultBannerAd != null) {
                        AdStatisticUtil.uploadBannerShow(
                            activity,
                            AdStatisticUtil.AD_POSITION.MAIN
                        )
                        var refreshField: String? = null
                        if (refreshType != null) {
                            refreshField = refreshType?.let {
                                AdReportKeys.getRefreshModeName(it)
                            }
                        }
                        BiEventBuilder.create()
                            .put("da_ad_position_new", AdReportKeys.getPositionName(index))
                            .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                            .put(
                                "da_ad_start_mode",
                                if (SplashManager.isColdStart()) "冷启动" else "热启动"
                            )
                            .put("da_ad_pull_status", "广告即将展示")
                            .put("da_ad_app_is_foreground", AppStartup.isForeground())
                            .put("da_ad_refresh_mode", refreshField)
                            .put("da_ad_plat", bestParallelAd!!.adPlat)
                            .put("da_ad_id", bestParallelAd!!.adId)
                            .put("da_ad_price", bestParallelAd!!.price)
                            .put("da_tag", adTag)
                            .put("da_strategy_type", strategyType)
                            .put(
                                "da_ad_diff_load_time",
                                AdReportKeys.getDiffLoadTime("banner_$index")
                            )
                            .put("da_ad_diff_success_time", getApiAdElapsed())
                            .send("da_ad_event_show")
                        resultBannerAd.showAd()
                    } else {
                        adLoader?.prepareShow()
                        val showAd = adLoader?.showAd(null)
                        Log.d(logTag, "loadSdkAd: showAd=$showAd")
                    }
                    isWaitingForShow = false
                }
                isLoadingMultiAd = false
            }
        }
    }

    /**
     * Makes the SDK winner current when there is one and destroys the held ad first.
     * bestParallelAd always takes sdkParallelAd, which is null when the SDK had no ad.
     */
    private fun promoteBestAd() {
        if (bestSdkAd != null) {
            lastApiAd?.destroy()
            lastApiAd = bestSdkAd!!
            //lastApiAd 作为当前结果的首选
        }

        bestParallelAd = sdkParallelAd
    }

    private fun reportAdLoadStatus(index: Int) {
        Log.d(logTag, "reportAdLoadStatus2BI: index = $index")
        val adLoadStatusBean = AdReportKeys.getLoadStatus("banner_$index")
        LogUtil.d(logTag, "reportAdLoadStatus2BI: adLoadStatusBean = $adLoadStatusBean")
        // The !! needs a status bean to exist for "banner_$index"; otherwise it throws here. A
        // summary is sent only when the request time is positive.
        if (adLoadStatusBean?.getRequestTime()!! > 0) {
            BiEventBuilder.create()
                .put("da_ad_position_new", AdReportKeys.getPositionName(index))
                .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                .put(
                    "da_ad_start_mode",
                    if (SplashManager.isColdStart()) "冷启动" else "热启动"
                )
                .put("da_ad_pull_status", "广告请求汇总")
                .put("da_ad_request_time", adLoadStatusBean.getRequestTime())
                .put("da_tag", adTag)
                .put("da_strategy_type", strategyType)
                .send("da_ad_event_show")

            // The timeout summary is sent only inside the request-summary branch.
            if (adLoadStatusBean.getTimeoutTime() > 0) {
                BiEventBuilder.create()
                    .put("da_ad_position_new", AdReportKeys.getPositionName(index))
                    .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
                    .put(
                        "da_ad_start_mode",
                        if (SplashManager.isColdStart()) "冷启动" else "热启动"
                    )
                    .put(
                        "da_ad_pull_status",
                        "广告请求超时汇总"
                    )
                    .put("da_ad_request_time", adLoadStatusBean.getTimeoutTime())
                    .put("da_tag", adTag)
                    .put("da_strategy_type", strategyType)
                    .send("da_ad_event_show")
            }
        }
    }


    /**
     * 从服务器返回结果出的list中取出最优的e类广告执行加载逻辑
     */
    private fun loadSdkAdWithList(
        activity: Context, list: MutableList<ParallelAdBean>,
        index: Int, requestPath: Int
    ) {

        LogUtil.d(logTag, "loadSdkAd: requestPath = $requestPath")

        // The loader is built on the UI thread after the server list arrives; the manager passes
        // itself to the strategy.
        adLoader =
            if (TextUtils.equals(strategyType, "v2")) BannerStrategyPlus(activity, this)
            else BannerParallelStrategy(activity, this)

        // Registered on each SDK load when rootView is set; focus changes drive the visible-time
        // counters below.
        rootView?.viewTreeObserver?.addOnWindowFocusChangeListener { hasFocus ->
            onWindowFocusChanged(hasFocus)
        }

        isLoadingMultiAd = true

        // requestPath 1 resets the loader just built before it is used.
        if (requestPath == 1) {
            adLoader?.reset()
        }


        // Zeroing these starts a new visible-time count. Nothing accrues until setFocusStartTime
        // supplies a start.
        focusStartTime = 0
        bannerShowTime = 0

        // Turns the server's bean list into the loader's config list.
        val adList = socketClient!!.getParalleAdConfigList(list)
        val adErrorReporter = AdErrorReporter.getInstance()!!
        adErrorReporter.attach(activity).report(7)

        adLoader!!.setRequestPath(requestPath)
        AdReportKeys.markLoadStart("banner_$index")
        // The callback calls onSdkAdLoaded, which sets loadSdkFinish and runs checkAdResult.
        val init = adLoader!!.init(
            activity,
            index, adList, socketClient
        ) { onSdkAdLoaded(activity, index) }

        LogUtil.d(logTag, "loadSdkAd: init = $init")

        if (init) {
            AdStatisticUtil.uploadBannerAction(activity, adTag, 1)
            adLoader!!.setCallBackForAdAction(BannerAdCallBack(activity))
            adLoader!!.load(activity, null)
            isWaitingForShow = true
        } else {
            // init failed: the loader is not started and the manager can accept a new load.
            isLoadingMultiAd = false
        }
    }

    private var focusStartTime: Long = 0L
    private var bannerShowTime: Long = 0L
    private var bannerShowStartTime: Long = 0L
    /**
     * -1 means no focus event seen yet, 1 focused, 0 unfocused.
     */
    private var lastFocusState = -1

    fun setFocusStartTime(time: Long) {
        focusStartTime = time
    }

    /**
     * Adds up time with window focus. Example: setFocusStartTime(1000), focus lost at 4000 gives
     * bannerShowTime 3000; focus gained at 6000 sets bannerShowStartTime, and focus lost at 8000
     * raises the total to 5000.
     */
    private fun onWindowFocusChanged(hasFocus: Boolean) {
        val millis = System.currentTimeMillis()
        Log.d(
            logTag,
            "loadSdkAd onWindowFocusChanged: $lastFocusState, $hasFocus, currentTime= ${
                TimeUtil.getBeiJinTime(millis)
            }, \n${formatTime(focusStartTime)}, bannerShowStartTime =${
                formatTime(bannerShowStartTime)
            }, $bannerShowTime"
        )
        //不能连续回调重复的状态
        if (lastFocusState != -1 && ((lastFocusState == 1)) == hasFocus) {
            return
        }
        lastFocusState = if (hasFocus) 1 else 0
        if (bannerShowTime != 0L) {
            if (hasFocus) {
                bannerShowStartTime = millis
            } else {
                bannerShowTime += (millis - bannerShowStartTime)
            }
        } else if (focusStartTime != 0L) {
            if (!hasFocus) {
                bannerShowTime = (millis - focusStartTime)
            } else {
                focusStartTime = millis
            }
        }

        Log.d(logTag, "getParallelNativeAd: bannerShowTime=$bannerShowTime")
    }

    /**
     * Runs when the strategy loader reports back. sdkParallelAd stays null with no SDK ad, so any
     * API bean wins without a price check.
     */
    private fun onSdkAdLoaded(activity: Context, index: Int) {
        bestSdkAd = adLoader?.getBestAd()
        if (bestSdkAd == null) {
            Log.d(logTag, "loadSdkAd: no sdkAd")
        } else {
            sdkParallelAd = adLoader?.getBestParallelAdBean()
        }
        loadSdkFinish = true
        checkAdResult(activity, index)
    }


    private var apiAdStartTime: Long = 0
    /**
     * 加载服务器传来数据中的最优数据
     * @param ad 服务器传来的最优数据
     */
    private fun loadApiAd(
        activity: Context,
        index: Int,
        ad: ParallelAdBean
    ): NativeAvd? {
        LogUtil.d(logTag, "apiAdWillShow: $lastApiAd")

        // The previous ad is destroyed first; the field still refers to it until it is reassigned
        // below.
        lastApiAd?.destroy()

        // 用来统计展示耗时
        apiAdStartTime = System.currentTimeMillis()

        // Set before the load, so bestParallelAd names this bean even when the load below returns
        // null.
        bestParallelAd = ad

        val adPlat = ad.adPlat // 来自哪个广告平台
        val adId = ad.adId // AD ID
        val adFactory = InitFactory.initAdFactory(activity, adPlat)

        LogUtil.d(logTag, "apiAdWillShow: $adPlat, adFactory = $adFactory")
        adFactory?.ad_source = adPlat
        // A null factory or ad gives null. A non-null object that is not a NativeAvd throws
        // ClassCastException.
        lastApiAd = adFactory?.getAD(1) as NativeAvd?

        if (lastApiAd == null) {
            LogUtil.d(logTag, "apiAdWillShow: apiAd is null")
            return null
        }

        // LinkedHashMap keeps the keys in insertion order for the ad.
        val map = LinkedHashMap<String, Any?>()
        // A null adId leaves the key out of the map, as the callback below also does.
        if (adId != null) map["adId"] = adId // adId
        map["adPlat"] = adPlat // ADPlat
        map["oaid"] = DualaidApkInfo.getCachedOaid(activity) // oaid
        val shakeBeanMap = AdConfigUtil.getShakeBeanMap(activity)

        val avdParallelCallBack = object : AvdParallelCallBack() {
            private var reported = false
            // Adds price, id and tag to the action map before the media statistics are sent.
            override fun onAdHandle(action: Int, map: MutableMap<String, Any?>) {
                super.onAdHandle(action, map)
                LogUtil.d(
                    logTag,
                    "onAdHandle: action = $action, $reported, bestParallelAdBean = $bestParallelAd"
                )
                val bean = bestParallelAd ?: return
                try {
                    // win_price is added only for a competing ad on action 1004, and only when its
                    // price is not -1.
                    if (1004 == action) {
                        if (bean.isCompeteAd) {
                            if (bean.price != -1) {
                                map["win_price"] = bean.price
                            }
                        }
                    }
                    map["price_param"] = bean.price
                    if (null != bean.adId) {
                        map["adId"] = bean.adId
                    }
                    map["tag"] = bean.tag

                    // Action 1004 is reported every time and 1005 only once. Example: 1005, 1005,
                    // 1004 sends type 2, then nothing, then type 1.
                    if (1004 == action || 1005 == action) {
                        if (!(1004 != action && reported)) {
                            val type = if (1004 == action) 1 else if (1005 == action) 2 else 0
                            if (1005 == action) {
                                reported = true
                            }
                            val adValue = AdStatisticUtil.scheduleSaveSplashAdMedia(
                                7,
                                map,
                                bean.adData
                            )
                            // An empty statistics value starts from an empty JSON object, so
                            // action and ad_ty are always sent.
                            val params = (if (adValue.isEmpty()) JSONObject() else JSONObject(adValue))
                                .put("action", type)
                                .put("ad_ty", "banner")
                                .toString()
                            AdStatisticUtil.uploadSplashMediaInfo(params)
                        }
                    }
                    LogUtil.d(logTag, "onApiLoadSuccess onAdHandle: $action, map = $map")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val callBackForAdAction = BannerCallBack(
            activity,
            ad,
            avdParallelCallBack, index, lastApiAd, this
        ).apply {
            // The shake config and the map built above are passed to the banner callback before
            // the ad receives it.
            applyShakeConfig(shakeBeanMap, map)
        }

        // Hands the server's ad data, the callback and the map to the held ad.
        lastApiAd?.onApiLoadSuccess(activity, ad.adData, callBackForAdAction, null, map)

        return lastApiAd
    }

    fun onResume() {
        Log.d(logTag, "onResume: $lastApiAd")
        // Only a NativeAvdChild receives resume and pause.
        if (lastApiAd is NativeAvdChild) {
            (lastApiAd as NativeAvdChild).onResume()
        }
    }

    fun onStop() {
        Log.d(logTag, "onStop: ")
        stopTime =
            if (VipStatusHelper.isVip(context) || VipStatusHelper.isVipOrFreePay(context)) -1
            else System.currentTimeMillis()
        if (lastApiAd is NativeAvdChild) {
            (lastApiAd as NativeAvdChild).onPause()
        }
    }

    fun getApiAdElapsed(): Long {
        // abs keeps the result non-negative if the clock moves back. Before any loadApiAd,
        // apiAdStartTime is 0, so this returns the current epoch time.
        return Math.abs(System.currentTimeMillis() - apiAdStartTime)
    }

    fun release() {
        isLoadingMultiAd = false
        // A null ad, factory or ad_source counts as 0, so nothing is destroyed then.
        val adSource = lastApiAd?.rootFactory?.ad_source ?: 0

        if (adSource > 1000) {
            lastApiAd?.destroy()
        }
        adLoader?.reset()
        socketClient?.release()
    }

    fun formatTime(time: Long): String {
        // Zero prints as "0" instead of a formatted time.
        return if (time == 0L) "0" else TimeUtil.getBeiJinTime(time)
    }

    var isShowing: Boolean = false
        private set

    /**
     * Reads pauseInterval from stored JSON. An empty string, a parse exception or Error, or a null
     * result falls back to 20.
     */
    fun getBannerInterval(context: Context): Int {
        val data = SpHelper.getString(context, "adConfig", "banner_interval", "")

        if (!TextUtils.isEmpty(data)) {
            try {
                val fromJson = Gson().fromJson(data, ParallelAdTimeBean.BannerBean::class.java)
                if (null != fromJson) {
                    return fromJson.pauseInterval
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
        }
        return 20
    }

    private fun reportLoadStart(index: Int) {
        // Start point for the config-fetch duration that reportLoadEnd reports.
        loadStartTime = System.currentTimeMillis()
        var refreshField: String? = null
        if (refreshType != null) {
            refreshField = refreshType?.let { AdReportKeys.getRefreshModeName(it) }
        }
        BiEventBuilder.create()
            .put("da_ad_position_new", AdReportKeys.getPositionName(index))
            .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
            .put(
                "da_ad_start_mode",
                if (SplashManager.isColdStart()) "冷启动" else "热启动"
            )
            .put("da_ad_pull_status", "广告配置开始拉取")
            .put("da_ad_refresh_mode", refreshField)
            .send("da_ad_event_show")
    }

    // 上报广告配置拉取结束
    private fun reportLoadEnd(index: Int) {
        // Left null when no refresh type was given, so the refresh-mode field carries null.
        var refreshField: String? = null
        if (refreshType != null) {
            refreshField = refreshType?.let { AdReportKeys.getRefreshModeName(it) }
        }
        // The difference is measured from the loadStartTime set in reportLoadStart for this load.
        BiEventBuilder.create()
            .put("da_ad_position_new", AdReportKeys.getPositionName(index))
            .put("da_ad_type_new", AdReportKeys.getAdTypeName(1))
            .put(
                "da_ad_start_mode",
                if (SplashManager.isColdStart()) "冷启动" else "热启动"
            )
            .put("da_ad_diff_load_time", System.currentTimeMillis() - loadStartTime)
            .put("da_ad_pull_status", "广告配置拉取结束")
            .put("da_ad_refresh_mode", refreshField)
            .send("da_ad_event_show")
    }
}

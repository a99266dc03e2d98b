/*
 * Loads one splash ad per call by running an ad request over a socket-style client and, when that
 * client reports SDK ad configs, a parallel SDK loader. When the SDK side and the API side (or a
 * timeout) have both reported, it picks the higher bidder. loadSplash resets state and starts a
 * background thread. Listener callbacks post their follow-up work through ThreadUtil, and each
 * path ends in checkAdResult, which decides the winner once, sends BI events, caches the result
 * and hands the chosen SplashAvd to the caller's SplashResultCallback. showAd later displays
 * whichever side won, and destroy clears loaders and flags so the manager can load again.
 */
package com.android.app.content.avds.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AvdParallelCallBack
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.SplashAvd
import com.android.app.content.avds.strategy.AdLoader
import com.android.app.content.avds.cache.AdCacheUtil
import com.android.app.content.avds.request.AdRecordManager
import com.android.app.content.avds.request.AdRequestParams
import com.android.app.content.avds.request.AdRequestUtil
import com.android.app.content.avds.AdStatistics.AdReportHelper
import com.android.app.content.avds.report.AdPlatReporter
import com.example.bytedancebi.BiEventBuilder
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.ParamsBuilder
import com.galtenor.kxqp.util.LogUtil
import com.welrilio.wfx.app.AbTestSwitch
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo
import com.welrilio.wfx.info.PhoneInfoUser
import com.welrilio.wfx.launch.AppStartup
import org.json.JSONObject

/**
 * Holds the mutable state of one splash load. loadSplash, the listener callbacks, the finish
 * handlers and checkAdResult read and write the same fields, and only checkAdResult is
 * synchronized.
 */
class SplashLoadManager {

    /**
     * onGetSessionId appends the session id, pull status, tag and strategy type to this value, so
     * later log lines carry them.
     */
    var logTag = "SplashLoadManagerForProbe"

    /**
     * Set by reportStart and read by reportLoadTime to report how long the SDK configs took to
     * arrive.
     */
    private var loadStartTime:Long = 0

    /**
     * Set from the loadSplash argument and reset to -1 by destroy. The API ad's onAdHandle can
     * rewrite it, from 4 to 8 or from 5 to 13, and the report keys "splash_$splashPosition" then
     * use the new value.
     */
    var splashPosition: Int = -1
    /**
     * The ad handed to the callback and shown by showAd when showApiAd is true. It is set only in
     * checkAdResult, to either apiSplashAd or bestSdkSplashAd.
     */
    var bestSplashAd: SplashAvd? = null
        private set
    /**
     * Built by apiAdWillShow from the API side's best bean, and used as bestSplashAd when the API
     * bid wins.
     */
    private var apiSplashAd: SplashAvd? = null
    /**
     * The bean of the chosen ad. Finish handlers set it first, and checkAdResult overwrites it
     * with the winner.
     */
    var parallelAdBean: ParallelAdBean? = null
        private set
    /**
     * Best ad from whichever SDK loader ran. It is null when no SDK ad loaded.
     */
    var bestSdkSplashAd: SplashAvd? = null
        private set
    /**
     * Updated only when an SDK ad exists. checkAdResult compares its price with the API bean's
     * price.
     */
    private var bestSdkParallelAdBean: ParallelAdBean? = null
    /**
     * The strategy used when hasNewConfig is false. It is chosen in loadSdkAd and released by
     * destroy.
     */
    private var adParallelStrategy: AdLoader<SplashAvd>? = null
    /**
     * The loader used when hasNewConfig is true, which happens when the request reports pull type
     * "max".
     */
    private var sdkParallelLoader: SplashAdChannel? = null
    /**
     * The request client for the current load. Every listener callback and the final record step
     * read from it.
     */
    var adSocketClient: AdRequestParams? = null
        private set
    /**
     * Set when the posted API-done work runs. It makes onTimeOut return early and counts as "API
     * finished" in checkAdResult.
     */
    private var onAdApiDoneFinish = false
    /**
     * True once the SDK side has ended, with or without an ad. checkAdResult does nothing until it
     * is set.
     */
    private var loadSdkFinish = false
    /**
     * Set by onTimeOut. After that, onAdApiDone ignores late API results, and checkAdResult may
     * proceed without them.
     */
    private var onTimeOutFinish = false
    /**
     * Stays at its previous value when splashPosition is outside 1 to 5, because the when block in
     * loadSplash has no else branch.
     */
    var adPosition: AdStatisticUtil.AD_POSITION = AdStatisticUtil.AD_POSITION.OTHER
        private set
    /**
     * Chosen in checkAdResult. It makes showAd display bestSplashAd itself instead of asking the
     * SDK loader.
     */
    private var showApiAd = false
    /**
     * Chooses between SplashAdChannel and an AdLoader strategy in loadSdkAd, showAd and
     * setCallBackForAdAction.
     */
    private var hasNewConfig = false
    var adTag: String = "#"
    var strategyType: String = "#"
    /**
     * Time when an API ad won. It is read only through getAdDiffSuccessTime in the API branch of
     * showAd.
     */
    private var adSuccessTime: Long = 0
    /**
     * A one-shot guard, so each load decides a winner and calls the callback at most once.
     * loadSplash and destroy clear it.
     */
    private var hasCheckAdResult = false
    private var callBackForAdAction: CallBackForAdAction? = null
    /**
     * Passed to AdRecordManager.record. onTimeOut sets it to true.
     */
    private var sdkAdFlag = false

    /**
     * Logs the instance identity, so log lines from several managers can be told apart.
     */
    init {
        Log.d(logTag, "init: " + this)
    }

    /**
     * Starts a load and returns at once. The result arrives later through callback: null when no
     * ad is available, or when the network is down and a callback was given.
     */
    fun loadSplash(context: Context, splashPosition: Int, callback: SplashResultCallback?) {
        // Checks connectivity before any state is reset, so an offline call does not start a
        // request.
        val networkConnected = PhoneInfoUser.isAvailable(context)
        Log.d(logTag, "loadSplash: splashPosition = $splashPosition, networkConnected = $networkConnected")
        if (!networkConnected) {
            Log.e(logTag, "loadSplash: no network")
            // Inside apply, destroy() resolves to this manager's destroy, because
            // SplashResultCallback declares only call. The return exits loadSplash.
            callback?.apply {
                call(null)
                destroy()
                return
            }
        }
        // Clears per-load state and flags left by a previous load before the new request starts.
        // destroy handles the remaining fields.
        SplashManager.getInstance().reset()
        hasCheckAdResult = false
        sdkAdFlag = false
        showApiAd = false
        this.splashPosition = splashPosition
        // Maps position 1 to MAIN, 2 to APP, 3 to SHORT, 4 to HOME and 5 to SWITCH, for statistics
        // calls.
        when (splashPosition) {
            1 -> adPosition = AdStatisticUtil.AD_POSITION.MAIN
            2 -> adPosition = AdStatisticUtil.AD_POSITION.APP
            3 -> adPosition = AdStatisticUtil.AD_POSITION.SHORT
            4 -> adPosition = AdStatisticUtil.AD_POSITION.HOME
            5 -> adPosition = AdStatisticUtil.AD_POSITION.SWITCH
        }
        // Must run before the request starts, since it stamps loadStartTime for reportLoadTime.
        reportStart()
        // Resets the shown flag, tag and load status under the key "splash_$splashPosition" that
        // showAd and reportAdLoadStatus later read.
        AdReportHelper.AdReportKeys.markShown("splash_$splashPosition", false)
        AdReportHelper.AdReportKeys.saveTag("splash_$splashPosition", "")
        AdReportHelper.AdReportKeys.resetLoadStatus("splash_$splashPosition")

        // Connecting happens on a new thread, so the caller's thread is not blocked by the
        // connection.
        Thread {
            loadInBackground(this, splashPosition, context, callback)
        }.start()
    }

    /**
     * Builds the request client, attaches the listener that drives the rest of the load, and
     * connects. The manager is passed in and used as the receiver, so its fields are written
     * directly.
     */
    private fun loadInBackground(
        manager: SplashLoadManager,
        position: Int,
        context: Context,
        callback: SplashResultCallback?
    ) {
        manager.apply {
            // Replaces any earlier client, so every listener below refers to this load's client
            // through adSocketClient.
            adSocketClient = AdRequestParams().apply {
                scene = "splash"
                adType = 4
                pos_id = AdRequestUtil.getPosId(position)
                // Each callback does only cheap work in place and posts the state changes through
                // ThreadUtil.post. checkAdResult is synchronized because callers may still reach
                // it from different threads.
                setListener(object : AdRequestParams.OnSocketClientListener {
                    override fun onConnectServerSuccess() {
                        LogUtil.d(
                            logTag,
                            "OnSocketClientListener onConnectServerSuccess: "
                        )
                    }

                    // Copies the server's ad_tag and ty into adTag and strategyType. Later BI
                    // events and strategy selection in loadSdkAd read them from there.
                    override fun onGetSessionId() {
                        LogUtil.d(logTag, "OnSocketClientListener onGetSessionId: $adSocketClient")
                        manager.adTag = adSocketClient!!.ad_tag
                        manager.strategyType = adSocketClient!!.ty
                        AdReportHelper.AdReportKeys.saveTagInfo("splash", adTag, strategyType)
                        logTag += "-${adSocketClient!!.sessionId}-${adSocketClient!!.pullStatus}-${manager.adTag}-${manager.strategyType}"
                        LogUtil.d(
                            logTag,
                            "onGetSessionId: " + adSocketClient!!.sessionId + ", " + adSocketClient!!.pullStatus
                        )
                    }

                    // Ends the SDK config phase. An empty list marks the SDK side finished with no
                    // ad. A non-empty list reports elapsed load time and starts loadSdkAd.
                    override fun onAdSdkDone(sdkAdList: List<ParallelAdBean>) {
                        LogUtil.d(
                            logTag,
                            "OnSocketClientListener onAdSdkDone: " + sdkAdList.size
                        )
                        LogUtil.d(logTag, "loadSdkAd: pull_type = ${adSocketClient?.pullType}")
                        // The pull type must be checked before loadSdkAd runs, because it sets
                        // hasNewConfig, which decides which loader is built.
                        if (TextUtils.equals(adSocketClient?.pullType,"max")) {
                            setHasNewConfig(true)
                        }
                        // Currently calls an empty method.
                        onSdkAdConfigReceived(context, position)
                        if (sdkAdList.isEmpty()) {
                            AdStatisticUtil.setSplashLoadTime(
                                adPosition,
                                adTag
                            )
                            ThreadUtil.post {
                                onParallelFinishedNoList(context, callback)
                            }
                        } else {
                            reportLoadTime()
                            ThreadUtil.post {
                                onParallelFinishedWithList(context, position, sdkAdList, callback)
                            }
                        }
                    }

                    // Drops the result if a timeout has already fired. Otherwise it reads the best
                    // API bean now and prepares it on the posted task.
                    override fun onAdApiDone(apiAdList: List<ParallelAdBean>) {
                        LogUtil.d(
                            logTag,
                            "OnSocketClientListener onAdApiDone: " + apiAdList.size + ", onTimeOutFinish = " + onTimeOutFinish + " "
                        )
                        if (onTimeOutFinish) {
                            return
                        }
                        val bestAdBean = adSocketClient?.getBestAdBean(context)
                        ThreadUtil.post {
                            onApiDoneBean(bestAdBean, context, callback)
                        }
                    }

                    // Proceeds only if API results have not already been handled. It marks the
                    // timeout, sets sdkAdFlag for the final record call and prepares whatever best
                    // API bean exists so far.
                    override fun onTimeOut() {
                        LogUtil.d(
                            logTag,
                            "OnSocketClientListener onTimeOut: onAdApiDoneFinish=${onAdApiDoneFinish}, loadSdkFinish=${loadSdkFinish}"
                        )
                        if (onAdApiDoneFinish) {
                            return
                        }
                        onTimeOutFinish = true
                        setSdkAdFlag(true)
                        val bestAdBean = adSocketClient?.getBestAdBean(context)
                        ThreadUtil.post {
                            onTimeOutBean(bestAdBean, context, callback)
                        }
                    }

                    override fun onDisconnect() {
                        LogUtil.d(logTag, "OnSocketClientListener onDisconnect: ")
                    }
                })
            }
            // If connect returns false, no listener callback is expected, so the load is ended
            // here with a null result.
            val connected = adSocketClient!!.connect(context)
            LogUtil.d(logTag, "loadSplash: connect = $connected")
            if (!connected) {
                ThreadUtil.post { errorOutNoCallback(callback) }
            }
        }
    }

    /**
     * Marks the API side finished before checkAdResult runs. This lets the decision go ahead as
     * soon as loadSdkFinish is also true.
     */
    private fun onApiDoneBean(
        bestAdBean: ParallelAdBean?,
        context: Context,
        callback: SplashResultCallback?
    ) {
        // Set on the posted task, not in onAdApiDone itself, so an onTimeOut that arrives before
        // this runs still passes its guard.
        onAdApiDoneFinish = true
        LogUtil.d(logTag, "OnSocketClientListener onAdApiDone: loadSdkFinish = $loadSdkFinish")
        // Builds apiSplashAd from the bean. A null bean leaves apiSplashAd unchanged.
        bestAdBean?.apply { apiAdWillShow(context, this) }
        checkAdResult(context, callback)
    }

    /**
     * Same as onApiDoneBean, except that onTimeOut has already set onTimeOutFinish instead of
     * onAdApiDoneFinish.
     */
    private fun onTimeOutBean(
        bestAdBean: ParallelAdBean?,
        context: Context,
        callback: SplashResultCallback?
    ) {
        LogUtil.d(logTag, "OnSocketClientListener onTimeOut: loadSdkFinish = $loadSdkFinish")
        bestAdBean?.apply { apiAdWillShow(context, this) }
        checkAdResult(context, callback)
    }

    /**
     * With no SDK configs, the SDK side counts as finished at once with no SDK ad. Only the API
     * bean can then win.
     */
    private fun onParallelFinishedNoList(context: Context, callback: SplashResultCallback?) {
        loadSdkFinish = true
        checkAdResult(context, callback)
    }

    private fun onParallelFinishedWithList(
        context: Context, position: Int, sdkAdList: List<ParallelAdBean>, callback: SplashResultCallback?
    ) {
        loadSdkAd(context, position, sdkAdList, callback)
    }

    /**
     * Despite its name, this forwards to errorOut, which destroys the state and then calls
     * callback with null.
     */
    private fun errorOutNoCallback(callback: SplashResultCallback?) {
        errorOut(callback)
    }

    /**
     * Records the start time used later for the load-duration report, then sends the "config pull
     * started" BI event.
     */
    private fun reportStart() {
        loadStartTime = System.currentTimeMillis()

        BiEventBuilder.create()
            .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(splashPosition))
            .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(4))
            .put("da_ad_start_mode", if (SplashManager.isColdStart()) "" else "")
            .put("da_ad_pull_status", "广告配置开始拉取")
            .send("da_ad_event_show")
    }

    /**
     * Reports the milliseconds from reportStart to SDK configs arriving. For example, a start at
     * 1000 and configs at 1450 give 450.
     */
    private fun reportLoadTime() {
        BiEventBuilder.create()
            .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(splashPosition))
            .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(4))
            .put("da_ad_start_mode", if (SplashManager.isColdStart()) "" else "")
            .put("da_ad_diff_load_time", System.currentTimeMillis() - loadStartTime)
            .put("da_ad_pull_status", "")
            .send("da_ad_event_show")
    }

    /**
     * Starts the SDK load on one of two paths. On either path, init must return true before any
     * load happens, and otherwise the load ends through errorOut. The finish lambdas lead to
     * checkAdResult.
     */
    private fun loadSdkAd(
        context: Context,
        position: Int,
        list: List<ParallelAdBean>,
        callback: SplashResultCallback?
    ) {
        LogUtil.d(logTag, "loadSdkAd: hasNewConfig = $hasNewConfig")
        // Marks the load start under the position key. getDiffLoadTime later measures the time
        // from this point.
        AdReportHelper.AdReportKeys.markLoadStart("splash_$position")
        if (hasNewConfig) {
            LogUtil.d(logTag, "loadSdkAd: ad 新并行")
            // SplashAdChannel.init takes a list of groups, so this load's configs go in as one
            // group.
            val adList: MutableList<List<ParallelAdBean>> = ArrayList()
            adList.add(list)
            sdkParallelLoader = SplashAdChannel(context)
            LogUtil.d(logTag, "new loadSdkAd: $sdkParallelLoader")
            val init: Boolean? = sdkParallelLoader?.init(
                context, position, { onSdkLoadFinished(context, callback) },
                adList, adSocketClient
            )
            LogUtil.d(logTag, "loadSdkAd: init = " + init + ", tag=" + adTag + "}")
            // A null result, which happens when the loader is null, is treated the same as false.
            if (init != true) {
                Log.d(logTag, "loadSdkAd: destroy005")
                errorOut(callback)
            }
        } else {
            // Picks an AdLoader strategy by comparing adSocketClient.ty with fixed strings, in
            // order. The first match wins, and any ty that matches none of them gets
            // OldParallelOptimizedStrategy.
            val newStrategy = NewParallelStrategy()
            Log.d(logTag, "loadSplash: ty = " + adSocketClient?.ty)
            if (TextUtils.equals(adSocketClient?.ty,"")) {
                adParallelStrategy = newStrategy
                LogUtil.d(logTag, "loadSplash: 老并行优化策略")
            } else if (adSocketClient?.ty?.contains("")==true) {
                adParallelStrategy = OldParallelOptimizedStrategy()
                LogUtil.d(logTag, "loadSplash: 老并行优化策略" + adSocketClient?.ty)
            } else if (TextUtils.equals(adSocketClient?.ty,"") && AbTestSwitch.isEnabled()) {
                adParallelStrategy = ParallelOptimizedStrategy()
                LogUtil.d(logTag, "loadSplash: 老并行优化策略3")
            } else if (TextUtils.equals(adSocketClient?.ty,"")) {
                adParallelStrategy = OldParallelStrategy()
                LogUtil.d(logTag, "loadSplash: 老并行老策略")
            } else {
                adParallelStrategy = OldParallelOptimizedStrategy()
                LogUtil.d(logTag, "loadSplash: 老并行优化策略" + adSocketClient?.ty)
            }
            LogUtil.d(logTag, "old loadSdkAd: adParallelStrategy = $adParallelStrategy, postion = $position")
            // The strategy receives the list as filtered by the client, not the raw list from
            // onAdSdkDone.
            val filterAdConfigList = adSocketClient!!.getParalleAdConfigList(list)
            // The lambda runs when the strategy finishes loading, and leads to
            // onParallelLoadFinished.
            val init = adParallelStrategy?.init(context, position, filterAdConfigList, adSocketClient) { onParallelLoadFinished(context, callback) }
            LogUtil.d(logTag, "loadSdkAd: SplashAdParallelStrategy init = $init, $adTag")
            if (init == true) {
                LogUtil.d(logTag, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
                AdStatisticUtil.setSplashLoadTime(adPosition, adTag)

                AdStatisticUtil.uploadSplashAction(context, adPosition, adTag, 1)
                // load is called only after a successful init, and the statistics calls above run
                // first.
                adParallelStrategy?.load(context, null)
            } else {
                Log.d(logTag, "loadSdkAd: destroy004")
                errorOut(callback)
            }
        }
    }

    /**
     * Collects the old strategy's best ad and bean, then marks the SDK side finished so
     * checkAdResult can compare it with the API bean.
     */
    private fun onParallelLoadFinished(context: Context, callback: SplashResultCallback?) {
        bestSdkSplashAd = adParallelStrategy?.getBestAd()
        parallelAdBean = adParallelStrategy?.getBestParallelAdBean()
        // If no SDK ad loaded, bestSdkParallelAdBean keeps whatever value it already had.
        if (bestSdkSplashAd == null) {
            Log.d(logTag, "loadSdkAd: destroy003")
        } else {
            bestSdkParallelAdBean = adParallelStrategy?.getBestParallelAdBean()
        }
        Log.d(logTag, "old loadSdkAd:结束 bestSDKSplashAd = " + bestSdkSplashAd + ", bestSDKParallelAdBean = " + bestSdkParallelAdBean)
        loadSdkFinish = true
        checkAdResult(context, callback)
    }

    /**
     * The SplashAdChannel counterpart of onParallelLoadFinished. The SDK bean used for price
     * comparison comes from getBestSdkParallelAdBean, not getBestParallelAdBean.
     */
    private fun onSdkLoadFinished(context: Context, callback: SplashResultCallback?) {
        bestSdkSplashAd = sdkParallelLoader?.getBestParallelAd()
        parallelAdBean = sdkParallelLoader?.getBestParallelAdBean()
        Log.d(logTag, "run loadSplash: $bestSdkSplashAd, $parallelAdBean")
        if (bestSdkSplashAd == null) {
            Log.d(logTag, "loadSdkAd: destroy002")
        } else {
            bestSdkParallelAdBean = sdkParallelLoader?.getBestSdkParallelAdBean()
        }
        Log.d(logTag, "new loadSdkAd:结束 bestSDKSplashAd = " + bestSdkSplashAd + ", bestSDKParallelAdBean = " + bestSdkParallelAdBean)
        loadSdkFinish = true
        checkAdResult(context, callback)
    }

    /**
     * Decides the winner once both sides are settled. It reports the outcome, caches it, records
     * it and calls the callback. The synchronized lock and hasCheckAdResult together let only the
     * first qualifying call through.
     */
    @Synchronized
    private fun checkAdResult(context: Context, callback: SplashResultCallback?) {
        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult")
            return
        }
        LogUtil.d(
            logTag,
            "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish, onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult"
        )
        // If no factory is returned for 1030, the decision does not wait for the API side or a
        // timeout.
        val zmAdFactory = InitFactory.initAdFactory(context,1030)
        LogUtil.d(logTag, "checkAdResult: zmAdFactory = $zmAdFactory")
        // Requires the SDK side to be finished plus one of: no 1030 factory, API done, or timeout.
        // Calls that arrive too early return without doing anything.
        if (loadSdkFinish && (zmAdFactory == null || onAdApiDoneFinish || onTimeOutFinish)) {
            // Set before any work, so a later finish handler calling in returns at the guard
            // above.
            hasCheckAdResult = true
            LogUtil.d(logTag, "checkAdResult: bestSplash = $bestSdkSplashAd")
            // The API ad wins only when it bids higher than the best SDK ad.
            adSocketClient?.let {
                // Reads the API best bean again at decision time, rather than using the bean
                // passed to apiAdWillShow.
                val bestAdBean = it.getBestAdBean(context)
                bestAdBean?.let {
                    bestSdkParallelAdBean?.apply {
                        // Ties go to the SDK ad. For example, SDK 300 and API 500 give the API ad.
                        // SDK 400 and API 400 give the SDK ad.
                        if (this.price < bestAdBean.price) {
                            // The winning API bean inherits the SDK bean's threadLoadIndex, which
                            // is later reported as da_ad_thread_load_index.
                            bestAdBean.threadLoadIndex = this.threadLoadIndex
                            showApiAd = true
                            adSuccessTime = System.currentTimeMillis()
                            parallelAdBean = bestAdBean
                            bestSplashAd = apiSplashAd
                        } else {
                            parallelAdBean = bestSdkParallelAdBean
                            bestSplashAd = bestSdkSplashAd
                        }
                    } ?: let {
                        // With no SDK bean to compare against, any API bean wins, and bestSplashAd
                        // becomes whatever apiAdWillShow last built.
                        showApiAd = true
                        adSuccessTime = System.currentTimeMillis()
                        parallelAdBean = bestAdBean
                        bestSplashAd = apiSplashAd
                    }
                } ?: let {
                    // Without an API bean, the SDK result is used as is. Both fields may be null.
                    parallelAdBean = bestSdkParallelAdBean
                    bestSplashAd = bestSdkSplashAd
                }
            }
            LogUtil.d(
                this.logTag,
                "checkAdResult: bestSplash = $bestSplashAd, bestParallelAdBean = $parallelAdBean"
            )
            reportAdLoadStatus()

            // A null bestSplashAd counts as "no ad", even if parallelAdBean is set. The state is
            // destroyed, and the callback below receives null.
            if (bestSplashAd == null) {
                LogUtil.e(logTag, "checkAdResult:结果 无最优广告")
                BiEventBuilder.create()
                    .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(splashPosition))
                    .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(4))
                    .put("da_ad_start_mode", if (SplashManager.isColdStart()) "" else "")
                    .put("da_ad_pull_status", "")
                    .put("da_tag", adTag)
                    .put("da_strategy_type", strategyType)
                    .send("da_ad_event_show")
                destroy()
            } else {
                // Runs only when an ad was chosen. The context is cast to Activity for the
                // client's show report.
                adSocketClient?.reportAdShow(context as Activity?, parallelAdBean)
                parallelAdBean?.let {
                    BiEventBuilder.create()
                        .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(splashPosition))
                        .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(4))
                        .put("da_ad_start_mode", if (SplashManager.isColdStart()) "" else "")
                        .put("da_ad_pull_status", "广告拉取成功")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_plat", parallelAdBean!!.adPlat)
                        .put("", parallelAdBean!!.adId)
                        .put("da_ad_thread_load_index", parallelAdBean!!.threadLoadIndex)
                        .put("da_ad_is_complete", if (parallelAdBean!!.isCompeteAd) 1 else 0)
                        .put("", parallelAdBean!!.v4_x_val)
                        .put("", parallelAdBean!!.v4_x_diff)
                        .put("da_ad_price", parallelAdBean!!.price)
                        .put("da_tag", adTag)
                        .put("da_strategy_type", strategyType)
                        .put(
                            "da_ad_diff_load_time",
                            AdReportHelper.AdReportKeys.getDiffLoadTime("splash_$splashPosition")
                        )
                        .send("da_ad_event_show")

                    // Caches the winner's platform, id, price, epoch seconds and tags under the
                    // position's pos_id.
                    val obj = JSONObject()
                        .put("adPlat", parallelAdBean!!.adPlat)
                        .put(
                            "",
                            parallelAdBean!!.adId
                        )
                        .put("price", parallelAdBean!!.price)
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("adTag", adTag)
                        .put("", strategyType)
                    AdCacheUtil(context).save("splash", AdRequestUtil.getPosId(splashPosition), obj)
                }
                LogUtil.d(this.logTag, "checkAdResult: 产生最优广告: $parallelAdBean")
            }

            // Records the request key, chosen bean, both config lists and sdkAdFlag. This runs in
            // both the success and no-ad branches.
            AdRecordManager.getInstance().record(context, adSocketClient?.getRequestKey(), parallelAdBean, adSocketClient?.sdkAdList, adSocketClient!!.apiAdList, sdkAdFlag)

            // The callback gets the chosen ad, or null when none was chosen.
            callback?.call(bestSplashAd)
        }
    }

    /**
     * Sends a request-time event only when a request time was recorded. A timeout summary follows
     * only when a timeout time was also recorded. A missing status sends nothing.
     */
    private fun reportAdLoadStatus() {
        val adLoadStatusBean = AdReportHelper.AdReportKeys.getLoadStatus("splash_$splashPosition")
        LogUtil.d(logTag, "reportAdLoadStatus2BI: adLoadStatusBean = $adLoadStatusBean")
        if (adLoadStatusBean == null) return

        if (adLoadStatusBean.requestTime > 0) {
            BiEventBuilder.create()
                .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(splashPosition))
                .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(4))
                .put("da_ad_start_mode", if (SplashManager.isColdStart()) "" else "")
                .put("da_ad_pull_status", "")
                .put("da_ad_request_time", adLoadStatusBean.requestTime)
                .put("da_tag", adTag)
                .put("da_strategy_type", strategyType)
                .send("da_ad_event_show")

            if (adLoadStatusBean.timeoutTime > 0) {
                BiEventBuilder.create()
                    .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(splashPosition))
                    .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(4))
                    .put("da_ad_start_mode", if (SplashManager.isColdStart()) "" else "")
                    .put("da_ad_pull_status", "广告请求超时汇总")
                    .put("da_ad_request_time", adLoadStatusBean.timeoutTime)
                    .put("da_tag", adTag)
                    .put("da_strategy_type", strategyType)
                    .send("da_ad_event_show")
            }
        }
    }

    /**
     * Turns an API bean into apiSplashAd. It gets a factory for the bean's platform, builds the
     * ad, prepares a parameter map and passes the ad data plus a callback that forwards dismiss
     * and handle events to callBackForAdAction.
     */
    private fun apiAdWillShow(context: Context, parallelAdBean: ParallelAdBean) {
        val start = System.currentTimeMillis()
        LogUtil.d(logTag, "apiAdWillShow: start")
        LogUtil.d(logTag, "apiAdWillShow: $parallelAdBean")
        val adPlat = parallelAdBean.adPlat
        val adId = parallelAdBean.adId
        // If the platform has no factory, apiSplashAd becomes null, and the onApiLoadSuccess call
        // below is skipped.
        val adFactory = InitFactory.initAdFactory(context, adPlat)
        LogUtil.d(logTag, "apiAdWillShow: adFactory = $adFactory")

        adFactory?.setAd_source(adPlat)
        apiSplashAd = adFactory?.getAD(4) as SplashAvd?
        val map: MutableMap<String, Any> = LinkedHashMap()
        // adId is added only when it is present. adPlat and the cached oaid are always added.
        if (adId != null) map[""] = adId
        map["adPlat"] = adPlat
        val oaid = DualaidApkInfo.getCachedOaid(context)
        map["oaid"] = oaid
        val shakeBeanMap = AdConfigUtil.getShakeBeanMap(context)
        LogUtil.d(logTag, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeBeanMap")
        // Lets AdConfigUtil adjust the map with the shake settings for this position before the
        // map reaches onApiLoadSuccess.
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(
            parallelAdBean,
            AdStatisticUtil.getAdPosition(adPosition),
            shakeBeanMap,
            map
        )
        apiSplashAd?.onApiLoadSuccess(context,
            parallelAdBean.adData, object : AvdParallelCallBack() {
                // Belongs to this one ad's callback, so each API ad keeps its own "already saved"
                // state.
                var clickSaved: Boolean = false

                // The no-argument dismiss is routed to onAdDismissed(0), so callBackForAdAction
                // sees every dismissal once, with a type.
                override fun onAdDismissed() {
                    super.onAdDismissed()
                    LogUtil.d(logTag, "onApiLoadSuccess onAdDismissed: ")
                    onAdDismissed(0)
                }

                override fun onAdDismissed(dismissType: Int) {
                    super.onAdDismissed(dismissType)
                    // Reads callBackForAdAction when the event happens, so a callback set after
                    // the load still receives it.
                    callBackForAdAction?.apply { onAdDismiss(dismissType) }
                }

                // Adds price and tag to the action map, uploads media info for actions 1004 and
                // 1005, and then passes the map on. If anything before the last call throws, the
                // exception is printed and callBackForAdAction.onHandle is not called.
                override fun onAdHandle(action: Int, map: MutableMap<String, Any>) {
                    super.onAdHandle(action, map)
                    LogUtil.d(
                        logTag,
                        "onAdHandle: action = " + action + " , parallelAdBean = " + parallelAdBean.toString()
                    )
                    try {
                        map.apply {
                            if (1004 == action) {
                                // win_price is added only for action 1004 with a competing ad
                                // whose price is not -1.
                                if (parallelAdBean.isCompeteAd && parallelAdBean.price != -1) {
                                    put("win_price", parallelAdBean.price)
                                }
                            }
                            put("price_param", parallelAdBean.price)
                            put("tag", parallelAdBean.tag)
                            if (1004 == action || 1005 == action) {
                                // Media info for action 1005 is saved only once per ad.
                                if ((1004 == action) || !clickSaved) {
                                    // The remapped value is written to the manager's
                                    // splashPosition field, not to a local variable.
                                    if (splashPosition == 4) {
                                        splashPosition = 8
                                    } else if (splashPosition == 5) {
                                        splashPosition = 13
                                    }
                                    // Gives 1 for action 1004 and 2 for action 1005.
                                    val isClick = if (1004 == action || 1005 != action) 1 else 2
                                    if (1005 == action) {
                                        clickSaved = true
                                    }
                                    val id =
                                        AdStatisticUtil.scheduleSaveSplashAdMedia(splashPosition, this, parallelAdBean.adData)
                                    // An empty id gives a fresh JSON object, so the action and
                                    // scene fields are still uploaded.
                                    val mediaStringKey = (if (id.isEmpty()) JSONObject() else JSONObject(id)).put("action", isClick).put("", "splash").toString()
                                    AdStatisticUtil.uploadSplashMediaInfo(mediaStringKey)
                                }
                            }
                            LogUtil.d(
                                logTag,
                                "onApiLoadSuccess onAdHandle: $action, map = $this"
                            )
                            callBackForAdAction?.apply { onHandle(action, map) }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }, null, map
        )
        LogUtil.d(logTag, "apiAdWillShow: end = " + (System.currentTimeMillis() - start))
    }

    /**
     * Destroys the state before calling the callback, so the callback sees a reset manager.
     */
    private fun errorOut(callback: SplashResultCallback?) {
        Log.d(logTag, "errorOut: $callback")
        destroy()
        callback?.call(null)
    }

    /**
     * Shows the ad chosen by checkAdResult. An API winner is shown directly through bestSplashAd,
     * and an SDK winner through whichever loader hasNewConfig selects.
     */
    fun showAd(context: Activity, viewGroup: ViewGroup): Boolean {
        LogUtil.d(
            logTag,
            "showAd: ad展示开屏 hasNewConfig: $hasNewConfig, adTag: $adTag, showApiAd: $showApiAd, adPostion: $splashPosition, context: $context, viewGroup: $viewGroup, bestParallelAdBean: $parallelAdBean"
        )
        // Only logged. Display still goes ahead.
        if (parallelAdBean == null) {
            Log.e(logTag, "showAd: bestParallelAdBean is null, please check code!!!")
        }

        AdReportHelper.AdReportKeys.markShown("splash_$splashPosition", true)
        // Returns true on this path even when bestSplashAd is null.
        if (showApiAd) {
            AdStatisticUtil.uploadSplashShow(context)

            parallelAdBean?.let {
                BiEventBuilder.create()
                    .put("da_ad_position_new", AdReportHelper.AdReportKeys.getPositionName(splashPosition))
                    .put("da_ad_type_new", AdReportHelper.AdReportKeys.getAdTypeName(4))
                    .put("da_ad_start_mode", if (SplashManager.isColdStart()) "" else "")
                    .put("da_ad_pull_status", "")
                    .put("da_ad_app_is_foreground", AppStartup.isForeground())
                    .put("da_ad_plat", parallelAdBean!!.adPlat)
                    .put("", parallelAdBean!!.adId)
                    .put("da_ad_price", parallelAdBean!!.price)
                    .put("da_tag", adTag)
                    .put("da_strategy_type", strategyType)
                    .put(
                        "da_ad_diff_load_time",
                        AdReportHelper.AdReportKeys.getDiffLoadTime("splash_$splashPosition")
                    )
                    .put("da_ad_diff_success_time", getAdDiffSuccessTime())
                    .send("da_ad_event_show")
            }

            bestSplashAd?.apply {
                this.setContext(context)
                this.showAd(viewGroup)
            }
            return true
        }

        // Returns false when the loader for the current mode is null or its showAd does not return
        // true.
        return if (hasNewConfig) {
            sdkParallelLoader?.showAd(context, viewGroup) == true
        } else {
            adParallelStrategy?.setActivity(context)
            adParallelStrategy?.showAd(viewGroup) == true
        }
    }

    //设置对外的action回调
    fun setCallBackForAdAction(callBackForAdAction: CallBackForAdAction) {
        // A loader that does not exist yet gets nothing here. Only the stored field is kept, and
        // the API ad's callback reads that field at event time.
        Log.d(logTag, "setCallBackForAdAction: $hasNewConfig, $callBackForAdAction")
        this.callBackForAdAction = callBackForAdAction
        if (hasNewConfig) {
            sdkParallelLoader?.setCallBackForAdAction(callBackForAdAction)
        } else {
            adParallelStrategy?.setCallBackForAdAction(callBackForAdAction)
        }
    }

    /**
     * Called with true by onTimeOut, and cleared by loadSplash and destroy.
     */
    fun setSdkAdFlag(sdkFlag: Boolean) {
        sdkAdFlag = sdkFlag
    }

    /**
     * The absolute time since adSuccessTime. For example, a win at 10,000 ms and a show at 10,800
     * ms give 800. It is read only when showApiAd is true, which is also when adSuccessTime is
     * set.
     */
    fun getAdDiffSuccessTime(): Long {
        return Math.abs(System.currentTimeMillis() - adSuccessTime)
    }

    /**
     * Resets the per-load flags and loaders so the next loadSplash starts clean. errorOut, the
     * no-ad branch of checkAdResult and the offline path all call it.
     */
    fun destroy() {
        Log.d(logTag, "destory: " + this)
        AdPlatReporter.getInstance()!!.clear()
        splashPosition = -1
        hasNewConfig = false
        // Each loader is destroyed before its reference is cleared, so its own resources are
        // released first.
        adParallelStrategy?.apply {
            this.destroy()
            adParallelStrategy = null
        }
        sdkParallelLoader?.apply {
            this.destroy()
            sdkParallelLoader = null
        }
        parallelAdBean = null
        bestSdkSplashAd = null
        // Releases the client but keeps the reference.
        adSocketClient?.apply { release() }
        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        sdkAdFlag = false
    }

    /**
     * Has an empty body, so the call in onAdSdkDone does nothing.
     */
    private fun onSdkAdConfigReceived(context: Context, position: Int) {}

    /**
     * Called with true from onAdSdkDone when the pull type is "max". It must be set before
     * loadSdkAd runs.
     */
    fun setHasNewConfig(hasNewConfig: Boolean) {
        this.hasNewConfig = hasNewConfig
    }

    /**
     * Receives the load result. A null argument means no ad is available, whether because the
     * network was down, setup failed or no ad won.
     */
    interface SplashResultCallback {
        fun call(splashAd: SplashAvd?)
    }
}

/*
 * Turns each insert-ad lifecycle callback, given as an action code plus a map of ad fields, into
 * several reports: a BiEventBuilder event, an event with id 178, an event with id 181 when a
 * layout is present, and a status for AdResultReporter. postStatistic does all per-call work under
 * the instance lock and keeps state across calls: a request count, a once-only fill flag, a click
 * cap, the exposure flag and a pending timer. A show (1004) on platforms below 1000 starts a
 * two-second check that reports a failure unless an exposure (1006) arrives first. The companion
 * methods build BI events from an AdReportBiBaseBean without touching instance state.
 */
package com.android.app.content.avds.insert

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.bean.AdReportBiBaseBean
import com.android.app.content.avds.cache.AdCacheUtil
import com.android.app.content.avds.result.AdResultReporter
import com.android.app.content.avds.splash.SplashManager
import com.example.bytedancebi.BiEventBuilder
import com.galtenor.kxqp.util.AdClickHelper
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ParamsBuilder
import com.galtenor.kxqp.util.ThreadUtil
import com.welrilio.wfx.app.EventReporter
import com.welrilio.wfx.launch.AppStartup
import com.welrilio.wfx.launch.AppToolsForUserUtil
import com.welrilio.wfx.app.launch.DebugInfoUtil

/**
 * One instance holds the state for one ad's run of callbacks; nothing in this class resets its
 * flags or counters, so reporting a fill or a click again needs a fresh instance.
 */
class InsertAdStatistic {

    /**
     * Counts request actions (1000) on this instance; it is only logged, at request time and at
     * show time.
     */
    private var loadCount = 0
    val tag = "StatisticForInsertAd"
    /**
     * At most one pending show-fail check per instance; scheduleShowFailCheck replaces it and an
     * exposure (1006) cancels it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set on the first request success (1001) so the fill BI event goes out at most once per
     * instance; later successes still reach the status report and event 178.
     */
    private var reportedShow = false
    /**
     * With showCount this caps click handling: the second and later clicks (1005) return before
     * any report, event 178 included.
     */
    private val maxShowCount = 1
    private var showCount = 0
    /**
     * Set by callers and sent as da_ad_unique_id on show, exposure, self-render exposure and click
     * BI events; it may be null.
     */
    var uniqueId: String? = null
    /**
     * Becomes true only on an exposure (1006); the show-fail timer reads it when it finishes to
     * decide whether to report a failure. Java callers see it as getExposure().
     */
    @get:JvmName("getExposure")
    var exposed = false
        private set

    /**
     * Synchronized so concurrent callbacks cannot interleave updates to the counters, flags and
     * timer. The map must hold adPlat as integer text, because toInt() throws otherwise and a
     * missing key gives the text null; absent adId or tag are sent as the text null.
     */
    @Synchronized
    fun postStatistic(context: Context, action: Int, map: Map<String, Any?>, position: Int,
                      realtime: Boolean) {
        LogUtil.d(tag, "postStatistic: action = $action, $map" + ", position = " + position
                + ", thread-name:" + Thread.currentThread().name)
        val adPlat = map["adPlat"].toString().toInt()
        val adId = map["adId"].toString()
        val adTag = map["tag"].toString()
        val factory = map["factory"]
        val layout = map["layout"]
        // Defaults to "0" so the final priceP.toDouble() has a number when no price key is given.
        var priceP = "" + 0
        // 请求成功、展示、点击、曝光、自渲染曝光时取价格
        if (action == 1001 || action == 1008
                || action == 1004
                || action == 1005
                || action == 1006) {
            // Later keys win: with win_price=50 and price=80, priceP ends as 80, and a price_param
            // overrides both. A key present with a null value gives the text null.
            if (map.containsKey("win_price")) {
                priceP = "" + map["win_price"]
                LogUtil.d(tag, "postStatistic: winPrice = $priceP")
            }
            if (map.containsKey("price")) {
                priceP = "" + map["price"]
                LogUtil.d(tag, "postStatistic: price = $priceP")
            }
            if (map.containsKey("price_param")) {
                priceP = "" + map["price_param"]
                LogUtil.d(tag, "postStatistic: price_p = $priceP")
            }
            LogUtil.d(tag, "show postStatistic: price = $priceP")
        }
        // factory is optional; parseIntOrDefault turns a missing or non-integer value into -1,
        // which keeps factory out of the params at the check below.
        val adCode = parseIntOrDefault(factory)
        // layout must be an Int when present, or the cast throws; -1 marks no layout and
        // suppresses every event 181 send below.
        val layoutId: Int = if (layout != null) layout as Int else -1

        // start() gives a new builder, so these parameters reflect only this call.
        val paramsBuilder = ParamsBuilder.getInstance().start()
                .put("apkVer", CommonUtil.AppVersionUtil.getVersionCode(context))
                .put("adId", adId)
                .put("action", action)
                .put("tag", adTag)
                .put("ty", AdReportKeys.getStrategyType("insert_$position"))
                .put("adPlat", adPlat)
                .put("position", position)

        // Params for event 181: the position is offset by 10, so position 3 is sent as 13. Without
        // a layout this builder stays empty and is never sent.
        val layoutExtra = ParamsBuilder.getInstance().start()
        if (layoutId != -1) {
            layoutExtra.put("adId", adId)
                    .put("action", action)
                    .put("layout", layoutId)
                    .put("adPlat", adPlat)
                    .put("position", position + 10)
        }
        if (adCode >= 0) {
            paramsBuilder.put("factory", adCode)
        }

        // Event 178 later takes paramsBuilder's content and is sent for every action that reaches
        // the end, unknown codes included. Event 181 is built now, which is safe because
        // layoutExtra is already complete.
        val builder1 = EventReporter.getInstance().start().setId(178)
        val adReporter = EventReporter.getInstance().start().setId(181).setParams(layoutExtra.build())
        // adStatus stays -1 for self-render exposure (1008) and unknown actions, which skips the
        // AdResultReporter call after the switch. status only feeds the log line.
        var adStatus = -1
        var status: String? = null
        when (action) {
            1000 -> {// 请求
                loadCount++
                Log.d(tag, "postStatistic: loadCount = $loadCount , $this")
                status = "请求"
                adStatus = 0
            }
            1001 -> {// 请求成功
                if (!reportedShow) {
                    reportedShow = true
                    BiEventBuilder.create()
                            .put("da_ad_position_new", AdReportKeys.getPositionName(position))
                            .put("da_ad_type_new", AdReportKeys.getAdTypeName(2))
                            .put("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                            .put("da_ad_pull_status", "广告平台填充")
                            .put("da_ad_app_is_foreground", AppStartup.isForeground())
                            .put("da_ad_plat", adPlat)
                            .put("da_ad_id", adId)
                            .put("da_tag", adTag)
                            .put("da_strategy_type", AdReportKeys.getStrategyType("insert_$position"))
                            .send("da_ad_event_show")
                }
                val price = map["price"]
                val priceParam = map["price_param"]
                val biddingPrice = parseIntOrDefault(price)
                // bidding_price is added only when price_param is absent, unparsable or literally
                // -1 and price parses to a non-negative integer. For example price=120 with no
                // price_param adds 120, while price="12.5" adds nothing.
                if (parseIntOrDefault(priceParam) == -1 && biddingPrice >= 0) {
                    paramsBuilder.put("bidding_price", biddingPrice)
                }
                status = "请求成功"
                adStatus = 1
            }
            1002 -> {// 请求失败
                // Reports only when the errorCode key exists; a null value still becomes the text
                // null, which is not empty, so the event is sent. An exception while building it
                // is printed and the failure status is still set.
                if (map.containsKey("errorCode")) {
                    try {
                        val errorCode = "" + map["errorCode"]
                        val errorMsg = "" + map["errorMsg"]
                        if (!TextUtils.isEmpty(errorCode)) {
                            BiEventBuilder.create()
                                    .put("da_ad_position_new", AdReportKeys.getPositionName(position))
                                    .put("da_ad_type_new", AdReportKeys.getAdTypeName(2))
                                    .put("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                                    .put("da_ad_pull_status", "广告平台拉取失败")
                                    .put("da_ad_plat", adPlat)
                                    .put("da_ad_id", adId)
                                    .put("da_tag", adTag)
                                    .put("da_strategy_type", AdReportKeys.getStrategyType("insert_$position"))
                                    .put("da_ad_load_error_code", errorCode)
                                    .put("da_ad_load_error_msg", errorMsg)
                                    .send("da_ad_event_show")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                status = "请求失败"
                adStatus = 2
            }
            1003 -> {// 请求超时
                status = "请求超时"
                adStatus = 3
            }
            1004 -> {// 展示
                status = "展示"
                adStatus = 4
                // A show first records the action and the show in the cache, then sends the BI
                // show event; the same builder is kept for the failure check below.
                AdStatisticUtil.uploadInsertAction(
                        context,
                        AdStatisticUtil.getAdPosition(position), adTag, 3
                )
                LogUtil.d(tag, "postStatistic: 展示时：adLoadCount = $loadCount")
                val strategyType = AdReportKeys.getStrategyType("insert_$position")
                if (AppToolsForUserUtil.isDebugMode(context)) {
                    DebugInfoUtil.show(context,
                        "插屏-平台:" + adPlat + ", Id:" + adId + ", tag:" + adTag +
                                ", " + strategyType + "  , price:" + priceP)
                }
                AdCacheUtil.recordShow(context, adPlat.toString(), adId)
                val builder = BiEventBuilder.create()
                        .put("da_ad_position_new", AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdReportKeys.getAdTypeName(2))
                        .put("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .put("da_ad_pull_status", "广告jar展示回调")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_unique_id", uniqueId)
                        .put("da_ad_has_splash", if (AdReportKeys.hasSplash("splash_$position")) "有开屏" else "无开屏")
                        .put("da_ad_splash_dismiss_type", AdReportKeys.getSplashDismissType("splash_$position"))
                        .put("da_ad_diff_splash_time", AdReportKeys.getDiffSplashTime("splash_$position"))
                        .put("da_ad_plat", adPlat)
                        .put("da_ad_id", adId)
                        .put("da_ad_price", if (TextUtils.isDigitsOnly(priceP)) priceP.toInt() else 0)
                        .put("da_tag", adTag)
                        .put("da_strategy_type", strategyType)
                        .put("da_ad_diff_load_time", AdReportKeys.getDiffLoadTime("insert_$position"))
                // Platform codes of 1000 and above add material type and package name; both come
                // from string concatenation, so absent keys are sent as the text null.
                if (adPlat >= 1000) {
                    val materialType = "" + map["material_type"]
                    val pkgName = "" + map["pkgName"]
                    builder.put("da_ad_material_type", materialType)
                    if (!TextUtils.isEmpty(pkgName)) {
                        builder.put("da_ad_pkgname", pkgName)
                    }
                }
                builder.send("da_ad_event_show")
                // Posting to the main thread gives the CountDownTimer a looper to run on; a later
                // exposure (1006) cancels it or makes it skip the report.
                if (adPlat < 1000) {//jar广告有明确的回调，不用计时
                    ThreadUtil.runOnMainThread { scheduleShowFailCheck(this, builder) }
                }
                if (map.containsKey("win_price")) {
                    // win_price must be an Int or null here, otherwise the cast throws.
                    paramsBuilder.put("win_price", map["win_price"] as Int?)
                    Log.d(tag, "handleParallelAdStatistic: 展示" + paramsBuilder.build())
                }
                if (layoutId != -1) {
                    if (realtime) {
                        adReporter.send(context.applicationContext)
                    } else {
                        adReporter.send(context.applicationContext)
                    }
                }
            }
            1008 -> {// 自渲染曝光
                status = "自渲染曝光"
                // Self-render exposure keeps adStatus at -1, so it reaches the BI event, 178 and
                // 181, but not AdResultReporter.
                adStatus = -1
                BiEventBuilder.create()
                        .put("da_ad_position_new", AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdReportKeys.getAdTypeName(2))
                        .put("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .put("da_ad_pull_status", "广告自渲染曝光")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_unique_id", uniqueId)
                        .put("da_ad_plat", adPlat)
                        .put("da_ad_id", adId)
                        .put("da_ad_price", if (TextUtils.isDigitsOnly(priceP)) priceP.toInt() else 0)
                        .put("da_tag", adTag)
                        .put("da_strategy_type", AdReportKeys.getStrategyType("insert_$position"))
                        .send("da_ad_event_show")
                if (layoutId != -1) {
                    if (realtime) {
                        adReporter.send(context.applicationContext)
                    } else {
                        adReporter.send(context.applicationContext)
                    }
                }
            }
            1006 -> {// 广告平台展示回调
                // Cancelling the timer and setting exposed keep a pending show-fail check from
                // reporting; if the timer still fires, onFinish reads exposed first.
                timer?.cancel()
                exposed = true

                status = "曝光"
                adStatus = 5
                BiEventBuilder.create()
                        .put("da_ad_position_new", AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdReportKeys.getAdTypeName(2))
                        .put("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .put("da_ad_pull_status", "广告平台展示回调")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_unique_id", uniqueId)
                        .put("da_ad_plat", adPlat)
                        .put("da_ad_id", adId)
                        .put("da_ad_price", if (TextUtils.isDigitsOnly(priceP)) priceP.toInt() else 0)
                        .put("da_tag", adTag)
                        .put("da_strategy_type", AdReportKeys.getStrategyType("insert_$position"))
                        .send("da_ad_event_show")
                if (layoutId != -1) {
                    if (realtime) {
                        adReporter.send(context.applicationContext)
                    } else {
                        adReporter.send(context.applicationContext)
                    }
                }
            }
            1005 -> {// 点击
                if (showCount >= maxShowCount) {
                    return
                }
                AdClickHelper.onAdClick(context)
                // showCount counts handled clicks, not shows.
                showCount++
                val adPosition = AdStatisticUtil.getAdPosition(position)
                status = "点击"
                adStatus = 6
                val builder = BiEventBuilder.create()
                        .put("da_ad_position_new", AdReportKeys.getPositionName(position))
                        .put("da_ad_type_new", AdReportKeys.getAdTypeName(2))
                        .put("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                        .put("da_ad_unique_id", uniqueId)
                        .put("da_pull_status", "广告素材点击")
                        .put("da_ad_plat", adPlat)
                        .put("da_ad_id", adId)
                        .put("da_ad_price", if (TextUtils.isDigitsOnly(priceP)) priceP.toInt() else 0)
                        .put("da_tag", adTag)
                        .put("da_strategy_type", AdReportKeys.getStrategyType("insert_$position"))
                // For platforms 1000 and above, optional fields are added only when present; the
                // deeplink flags must be integer text, or toInt() throws.
                if (adPlat >= 1000) {
                    val materialType = map["material_type"]
                    if (materialType != null) {
                        builder.put("da_ad_material_type", materialType.toString())
                    }
                    val pkgName = map["pkgName"]
                    var pkgNameStr: String? = null
                    if (pkgName != null) {
                        pkgNameStr = pkgName.toString()
                        if (!TextUtils.isEmpty(pkgNameStr)) {
                            builder.put("da_ad_pkgname", pkgNameStr)
                        }
                    }

                    val hasDeepLinkClick = map["has_deeplink_click"]
                    val loadDeepLinkClick = map["load_deeplink_click"]
                    val deeplink_pre = map["deeplink_pre"]

                    if (hasDeepLinkClick != null) {
                        builder.put("da_is_deeplink", hasDeepLinkClick.toString().toInt())
                    }
                    if (loadDeepLinkClick != null) {
                        builder.put("da_load_deeplink", loadDeepLinkClick.toString().toInt())
                    }
                    if (deeplink_pre != null) {
                        builder.put("da_deeplink_pre", deeplink_pre.toString())
                    }
                }
                builder.send("da_ad_event_click")
                AdStatisticUtil.uploadInsertAction(context, adPosition, adTag, 4)
                if (layoutId != -1) {
                    if (realtime) {
                        adReporter.send(context.applicationContext)
                    } else {
                        adReporter.send(context.applicationContext)
                    }
                }
            }
            else -> {
            }
        }
        if (adStatus != -1) {
            // priceP must be numeric text here; a decimal price is truncated, a non-numeric price
            // from the map throws, while the BI fields above fall back to 0.
            AdResultReporter.getInstance()!!.report(adPlat.toString(), adId, adStatus, priceP.toDouble().toInt())
        }
        // Built after the switch so bidding_price, win_price and factory added above are included
        // in event 178 and the log.
        val paramsContent = paramsBuilder.build()
        // Position names are used only in the log line; unknown positions log an empty name.
        val pos: String = when (position) {
            1 -> "main"
            2 -> "app"
            3 -> "shortcut"
            4 -> "home"
            5 -> "switch"
            else -> ""
        }
        val param = ("handleInsertAdStatistic: "
                + "\ttag: " + adTag
                + ", ty: " + AdReportKeys.getStrategyType("insert_$position")
                + ", adPlat: " + adPlat
                + ", \t" + adId
                + ", \t\t" + action + ':' + status
                + ", \t\t" + position + ':' + pos
                + ", \t\t" + (if (realtime) "实时" else "非实时") + ", "
                + "\t\t" + paramsContent)
        LogUtil.d(tag, param)
        // Event 178 goes out for every action that reaches here; an over-cap click returns earlier
        // and sends nothing.
        if (builder1 != null) {
            builder1.setParams(paramsContent)
            if (realtime) {
                builder1.send(context.applicationContext)
            } else {
                builder1.send(context.applicationContext)
            }
        }

    }

    /**
     * Returns the integer value of any object's text, or -1 for null or non-integer text: "7"
     * gives 7, "7.5" and null give -1. A parse failure prints a stack trace, and a genuine -1 is
     * indistinguishable from failure.
     */
    private fun parseIntOrDefault(value: Any?): Int {
        if (value != null) {
            try {
                return value.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return -1
    }


    companion object {
        @JvmStatic
        fun reportEvent(baseBean: AdReportBiBaseBean?, action: String) {
            if (baseBean == null) {
                return
            }
            val biEventBuilder = buildBiReport(baseBean)
            val position = AdReportKeys.getPositionName(baseBean.position)
            val biEvent = position + AdReportKeys.getAdTypeName(2) +
                    if (baseBean.extraFlag == 2) "-去广告横幅" else "-去广告按钮"
            if (TextUtils.equals(action, "da_ad_event_show")) {//展示
                biEventBuilder.put("da_ad_pull_status", if (baseBean.extraFlag == 2) "去广告横幅曝光" else "去广告按钮曝光")
                        .put("da_ad_app_is_foreground", AppStartup.isForeground())
                        .put("da_ad_diff_load_time", AdReportKeys.getDiffLoadTime("insert_" + baseBean.position))
                BiEventBuilder.create().trackShow(position, biEvent)
            }
            if (TextUtils.equals(action, "da_ad_event_click")) {//点击
                biEventBuilder.put("da_pull_status", if (baseBean.extraFlag == 2) "会员去广告横幅点击" else "会员去广告按钮点击")
                BiEventBuilder.create().trackClick(position, biEvent)
            }
            biEventBuilder.send(action)
        }

        /**
         * 闭屏
         */
        @JvmStatic
        fun reportClose(baseBean: AdReportBiBaseBean?, dismissType: String) {
            // Sends the close as a click event whose da_pull_status is the caller's dismiss type.
            if (baseBean == null) {
                return
            }
            val biEventBuilder = buildBiReport(baseBean)
            biEventBuilder.put("da_pull_status", dismissType)
            biEventBuilder.send("da_ad_event_click")
        }

        /**
         * Reports leaving the app through a deeplink as a click event; realTime selects the
         * fully-covered wording. material_type and pkgName are always put, as absent keys become
         * the text null; the deeplink flags must be integer text when present.
         */
        @JvmStatic
        fun reportDeeplink(baseBean: AdReportBiBaseBean?, map: Map<String, Any?>, realTime: Boolean) {
            if (baseBean == null) {
                return
            }
            val biEventBuilder = buildBiReport(baseBean)
            if (realTime) {
                biEventBuilder.put("da_pull_status", "deeplink离开app完全遮盖")
            } else {
                biEventBuilder.put("da_pull_status", "deeplink离开app")
            }
            val materialType = "" + map["material_type"]
            val pkgName = "" + map["pkgName"]
            biEventBuilder.put("da_ad_material_type", materialType)
            if (!TextUtils.isEmpty(pkgName)) {
                biEventBuilder.put("da_ad_pkgname", pkgName)
            }
            val hasDeepLinkClick = map["has_deeplink_click"]
            val loadDeepLinkClick = map["load_deeplink_click"]
            val deepLinkPre = map["deeplink_pre"]
            if (hasDeepLinkClick != null) {
                biEventBuilder.put("da_is_deeplink", hasDeepLinkClick.toString().toInt())
            }
            if (loadDeepLinkClick != null) {
                biEventBuilder.put("da_load_deeplink", loadDeepLinkClick.toString().toInt())
            }
            if (deepLinkPre != null) {
                biEventBuilder.put("da_deeplink_pre", deepLinkPre.toString())
            }
            biEventBuilder.send("da_ad_event_click")

        }

        /**
         * Shared base fields for the companion reports; callers add a pull status and send. price
         * becomes 0 unless it is non-empty and all digits, so "350" gives 350 and "12.5" gives 0.
         * extraInfo is sent as the unique id.
         */
        @JvmStatic
        fun buildBiReport(baseBean: AdReportBiBaseBean): BiEventBuilder {
            val priceInt = if (TextUtils.isEmpty(baseBean.price) || !TextUtils.isDigitsOnly(baseBean.price)) 0 else baseBean.price.toInt()
            return BiEventBuilder.create()
                .put("da_ad_position_new", AdReportKeys.getPositionName(baseBean.position))
                .put("da_ad_type_new", AdReportKeys.getAdTypeName(2))
                .put("da_ad_start_mode", if (SplashManager.isColdStart()) "冷启动" else "热启动")
                .put("da_ad_unique_id", baseBean.extraInfo)
                .put("da_ad_plat", baseBean.adPlat)
                .put("da_ad_id", baseBean.adId)
                .put("da_ad_price", priceInt)
                .put("da_tag", baseBean.tag)
                .put("da_strategy_type", AdReportKeys.getStrategyType("insert_" + baseBean.position))
        }

        /**
         * Cancels any pending check and starts a two-second CountDownTimer whose one-second ticks
         * do nothing. On finish it puts a failure pull status on the builder already sent for the
         * show and sends it again, unless the instance was exposed meanwhile. It must run on a
         * thread with a looper, since CountDownTimer needs one.
         */
        private fun scheduleShowFailCheck(instance: InsertAdStatistic, biEventBuilder: BiEventBuilder) {
            instance.timer?.cancel()
            val countDownTimer = object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    Log.d(instance.tag, "run: AD_PLAT_SHOW_FAIL:" + instance.exposed)
                    if (!instance.exposed) {
                        biEventBuilder.put("da_ad_pull_status", "广告平台展示回调失败")
                                .put("da_ad_app_is_foreground", AppStartup.isForeground())
                                .send("da_ad_event_show")
                    }

                }
            }
            instance.timer = countDownTimer
            instance.timer?.start()
        }
    }

}

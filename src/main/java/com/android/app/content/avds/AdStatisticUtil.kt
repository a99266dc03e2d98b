/*
 * Records when splash, banner and interstitial ads start loading. It then reports show events and
 * show/click actions through EventReporter, and it builds and posts media info for splash ads.
 * Each set*LoadTime call must come before the matching upload*Show call, because the show report
 * measures elapsed time from the stored timestamp and reuses the stored tag and position. Show
 * reports use event id 179 with the numeric ad type as the event type. Action reports use id
 * 130000 with the action code as the type, and a per-type flag lets a click through only after a
 * show. All of this state lives in the fields of this single object and is shared by every caller.
 */
package com.android.app.content.avds

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.android.app.content.avds.splash.SplashManager
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.CommonUtil.AppVersionUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.ParamsBuilder
import com.galtenor.kxqp.util.RetrofitUtil
import com.welrilio.wfx.app.EventReporter
import com.galtenor.kxqp.util.Md5Util

import kotlin.jvm.JvmStatic
import kotlin.math.abs

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

object AdStatisticUtil {
    private const val TAG = "AdStatisticUtil"
    /**
     * Parameter keys for the action reports built further down.
     */
    const val KEY_AD_TAG: String = "ad_tag"
    const val KEY_BEST_AD: String = "ad_use"
    const val KEY_AD_TYPE: String = "ad_type"
    const val KEY_RULE_ID: String = "rule_id"
    const val KEY_AD_POSITION: String = "ad_pos"

    /**
     * Wall-clock millisecond timestamps. A value of 0 means no load has been recorded yet, and in
     * that case the elapsed-time calculations return the whole current epoch time.
     */
    private var splashLoadTime: Long = 0
    var splashTag: String? = null
    /**
     * Kept apart from splashLoadTime because getSplashActionTime moves it forward on every call,
     * while splashLoadTime stays fixed until the next load starts.
     */
    private var splashActionTime: Long = 0
    /**
     * Defaults to OTHER, so a splash show uploaded before any load is recorded reports position
     * code 100.
     */
    private var splashPostion = AD_POSITION.OTHER

    private var bannerLoadTime: Long = 0
    var bannerTag: String? = null

    private var insertLoadTime: Long = 0
    var insertTag: String? = null
    private var insertPostion = AD_POSITION.OTHER

    /**
     * Each flag is armed by a show action (3) and consumed by a click action (4), so every show
     * lets at most one click report through.
     */
    private var canUploadSplashClick: Boolean = false
    private var canUploadBannerClick: Boolean = false
    private var canUploadInsertClick: Boolean = false

    /**
     * 开屏开始加载时调用,用于记录开始加载时刻
     * @param position 广告位置
     */
    fun setSplashLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.d(TAG, "setSplashLoadTime: " + position + ", userTag= " + tag)
        // Both timestamps start at the same instant, so the first getSplashActionTime call
        // measures from the start of the load.
        splashLoadTime = System.currentTimeMillis()
        splashActionTime = splashLoadTime
        splashPostion = position
        splashTag = tag
    }

    /**
     * No position is stored for banners, because uploadBannerShow takes the position as an
     * argument instead.
     */
    fun setBannerLoadTime(tag: String?) {
        LogUtil.d(TAG, "setBannerLoadTime: userTag= " + tag)
        bannerLoadTime = System.currentTimeMillis()
        bannerTag = tag
    }

    fun setInserLoadTime(position: AD_POSITION, tag: String?) {
        LogUtil.d(TAG, "setInserLoadTime: " + position+ ", userTag= " + tag)
        // Overwrites any earlier interstitial state, so a previous load that was never reported
        // loses its timing and tag.
        insertLoadTime = System.currentTimeMillis()
        insertPostion = position
        insertTag = tag
    }

    /**
     * 开屏广告显示时调用上报
     * @param context
     */
    fun uploadSplashShow(context: Context) {
        val type_value = getAdTypeValue(AD_TYPE.SPLASH)
        val position_value = getAdPosition(splashPostion)
        // Elapsed time is read at report time. For example, a load at 10000 ms and a show at 12500
        // ms give 2500.
        val loadTime = getSplashDiffLoadTime()
        Log.d(
            TAG,
            "uploadSplashShow: codeLaunch = " + SplashManager.isColdStart()
        )
        LogUtil.d(
            TAG,
            "AD_DEBUG 开屏上报 uploadSplashShow: " + splashPostion + ", 类型=" + type_value + ", 位置=" + position_value + ", 耗时=" + loadTime + ", " + splashTag
        )
        val params = ParamsBuilder.getInstance().start()
            .put("time", loadTime)
            .put("tag", splashTag)
            .put("position", position_value)
            .build()
        // Event 179 carries the ad type as its type, so one id covers splash, banner and
        // interstitial shows.
        EventReporter.getInstance()
            .start()
            .setId(179)
            .setType(type_value)
            .setParams(params)
            .send(context.applicationContext)
    }

    fun getSplashDiffLoadTime(): Long {
        // The abs call turns a negative gap into a positive one if the system clock moved
        // backwards between load and show.
        return abs((System.currentTimeMillis() - splashLoadTime))
    }

    /**
     * Returns the milliseconds since the previous call, or since setSplashLoadTime, and restarts
     * the interval. For example, a load at 0 with calls at 300 and 500 returns 300, then 200.
     */
    fun getSplashActionTime(): Long {
        val actionTime = abs((System.currentTimeMillis() - splashActionTime))
        splashActionTime = System.currentTimeMillis()
        return actionTime
    }

    /**
     * Unlike splash and interstitial shows, the banner position comes from the caller and not from
     * state set at load time.
     */
    fun uploadBannerShow(context: Context, position: AD_POSITION) {
        val type_value = getAdTypeValue(AD_TYPE.BANNER)
        val position_value = getAdPosition(position)
        val loadTime = abs((System.currentTimeMillis() - bannerLoadTime))
        LogUtil.d(
            TAG,
            "AD_DEBUG banner上报 uploadBannerShow: 类型=" + type_value + ", 位置=" + position_value + ", 耗时=" + loadTime + ", " + bannerTag
        )
        val params = ParamsBuilder.getInstance().start()
            .put("time", loadTime)
            .put("tag", bannerTag)
            .put("position", position_value)
            .build()
        EventReporter.getInstance()
            .start()
            .setId(179)
            .setType(type_value)
            .setParams(params)
            .send(context.applicationContext)
    }

    fun uploadInsertShow(context: Context) {
        val type_value = getAdTypeValue(AD_TYPE.INSERT)
        val position_value = getAdPosition(insertPostion)
        val loadTime = getInsertDiffLoadTime()
        LogUtil.d(
            TAG,
            "AD_DEBUG 插屏上报 uploadInsertShow: " + insertPostion + ", 类型=" + type_value + ", 位置=" + position_value + ", 耗时=" + loadTime + ", " + insertTag
        )
        val params = ParamsBuilder.getInstance().start()
            .put("time", loadTime)
            .put("tag", insertTag)
            .put("position", position_value)
            .build()
        EventReporter.getInstance()
            .start()
            .setId(179)
            .setType(type_value)
            .setParams(params)
            .send(context.applicationContext)
    }

    fun getInsertDiffLoadTime(): Long {
        return abs((System.currentTimeMillis() - insertLoadTime))
    }


    /**
     * Maps each position to its report code. The initial 5 is always replaced because the when
     * covers every enum value, so SWITCH gives 5 and OTHER gives 100.
     */
    fun getAdPosition(position: AD_POSITION): Int {
        var ret = 5
        when (position) {
            AD_POSITION.MAIN -> ret = 1
            AD_POSITION.APP -> ret = 2
            AD_POSITION.SHORT -> ret = 3
            AD_POSITION.HOME -> ret = 4
            AD_POSITION.SWITCH -> ret = 5
            AD_POSITION.OTHER -> ret = 100
        }
        Log.d(
            TAG,
            "getAdPosition: " + position + ", " + ret
        )
        return ret
    }

    /**
     * Reverses the mapping above for codes 1 to 5. Any other number, including 100, falls back to
     * OTHER, so the two overloads round-trip for every enum value.
     */
    fun getAdPosition(splashPosition: Int): AD_POSITION {
        var ret = AD_POSITION.OTHER
        when (splashPosition) {
            1 -> ret = AD_POSITION.MAIN
            2 -> ret = AD_POSITION.APP
            3 -> ret = AD_POSITION.SHORT
            4 -> ret = AD_POSITION.HOME
            5 -> ret = AD_POSITION.SWITCH
        }
        return ret
    }

    /**
     * 获取广告类型
     * @param type
     * @return
     */
    fun getAdTypeValue(type: AD_TYPE): Int {
        // The initial 3 is always overwritten because the when covers all three types: SPLASH
        // gives 1, BANNER gives 2 and INSERT gives 3.
        var ret = 3
        when (type) {
            AD_TYPE.SPLASH -> ret = 1
            AD_TYPE.BANNER -> ret = 2
            AD_TYPE.INSERT -> ret = 3
        }
        Log.d(
            TAG,
            "getAdTypeValue: " + type + ", " + ret
        )
        return ret
    }

    /**
     * 开屏广告行为事件上报
     * @param context
     * @param positionType 广告位置
     * @param adTag 广告id
     * @param action 类型 3-展示 4-点击
     */
    @JvmStatic
    fun uploadSplashAction(context: Context, positionType: AD_POSITION, adTag: String?, action: Int) {
        // Any action other than 3 or 4 is reported without touching the flag. For the sequence 3,
        // 4, 4, the show is sent, the first click is sent and clears the flag, and the second
        // click returns early.
        if (action == 3) {
            canUploadSplashClick = true
        } else if (action == 4) {
            if (!canUploadSplashClick) {
                Log.d(TAG, "uploadSplashAction: hasclicked return")
                return
            }
            canUploadSplashClick = false
        }
        val params = ParamsBuilder.getInstance().start()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.SPLASH))
            .put(KEY_AD_POSITION, getAdPosition(positionType))
            .put(KEY_AD_TAG, adTag)
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", AppVersionUtil.getApkVersion(context))
            .build()
        LogUtil.d(
            TAG,
            "uploadSplashAction: " + params + ", action = " + action
        )

        // This report is sent with the context passed in, whereas the show reports use the
        // application context.
        EventReporter.getInstance()
            .start()
            .setName("广告行为统计")
            .setId(130000)
            .setType(action)
            .setParams(params)
            .send(context)
    }

    /**
     * 插屏广告行为事件上报
     * @param context
     */
    @JvmStatic
    fun uploadInsertAction(context: Context, positionType: AD_POSITION, adTag: String, action: Int) {
        // Uses the same show-then-one-click gating as the splash version, but with its own flag,
        // so interstitial and splash sequences do not affect each other.
        if (action == 3) {
            canUploadInsertClick = true
        } else if (action == 4) {
            if (!canUploadInsertClick) {
                Log.d(TAG, "uploadInsertAction: hasclicked return")
                return
            }
            canUploadInsertClick = false
        }
        val params = ParamsBuilder.getInstance().start()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.INSERT))
            .put(KEY_AD_POSITION, getAdPosition(positionType))
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", AppVersionUtil.getApkVersion(context))
            .build()
        LogUtil.d(
            TAG,
            "uploadInsertAction: " + params + ", action = " + action
        )
        EventReporter.getInstance()
            .start()
            .setName("广告行为统计")
            .setId(130000)
            .setType(action)
            .setParams(params)
            .send(context)
    }

    @JvmStatic
    fun uploadBannerAction(context: Context, adTag: String, action: Int) {
        if (action == 3) {
            canUploadBannerClick = true
        } else if (action == 4) {
            if (!canUploadBannerClick) {
                Log.d(
                    TAG,
                    "uploadBannerAction: hasclicked return"
                )
                return
            }
            canUploadBannerClick = false
        }
        val params = ParamsBuilder.getInstance().start()
            .put(KEY_AD_TYPE, getAdTypeValue(AD_TYPE.BANNER))
            .put(KEY_AD_POSITION, 1)
            .put(KEY_AD_TAG, adTag)
            .put("apkVer", AppVersionUtil.getApkVersion(context))
            .build()
        LogUtil.d(
            TAG,
            "uploadBannerAction: " + params + ", action = " + action
        )
        EventReporter.getInstance()
            .start()
            .setName("广告行为统计")
            .setId(130000)
            .setType(action)
            .setParams(params)
            .send(context)
    }

    enum class AD_TYPE {
        SPLASH, BANNER, INSERT
    }

    enum class AD_POSITION {
        MAIN, APP, SHORT, HOME, SWITCH, OTHER
    }


    @JvmStatic
    fun uploadSplashMediaInfo(stringKey: String) {
        LogUtil.d(TAG, "uploadSplashMediaInfo: $stringKey")
        // The request goes out through enqueueRetrofitCall, and both callbacks here only log, so
        // the caller receives no result or error.
        val call: Call<ResponseBody> = RetrofitUtil.create().postUrl(CommonData.SAVE_ALL_AD_MEDIA_URL, stringKey)
        RetrofitUtil.enqueueRetrofitCall(call, object : OkNetUtil.Callback {
            override fun onFailed(info: String) {
                Log.d(TAG, "uploadSplashMediaInfo onFailed: $info")
            }

            override fun onSuccess(response: String) {
                Log.d(TAG, "uploadSplashMediaInfo onSuccess: $response")
            }
        })
    }

    @JvmStatic
    fun scheduleSaveSplashAdMedia(
        adPosition: Int,
        adResultMap: Map<String, Any?>?,
        jsonObject: JSONObject?
    ): String {
        // If either input is missing, the result is an empty string rather than a JSON object.
        if (adResultMap == null || jsonObject == null) return ""
        // adPlat must be present and numeric. A missing value becomes the text "null", and toInt
        // then throws NumberFormatException, which the JSONException catch below does not handle.
        val parseInt = adResultMap.get("adPlat").toString().toInt()
        val adId = adResultMap.get("adId").toString()
        LogUtil.d(TAG, "scheduleSaveSplashAdMedia: $parseInt, $adId, $adPosition")
        // optString returns an empty string for absent keys, so the emptiness checks below leave
        // those fields out.
        val image = jsonObject.optString("image")
        val video = jsonObject.optString("video")
        val title = jsonObject.optString("title")
        val subtitle = jsonObject.optString("sub_title")
        val targetUrl = jsonObject.optString("landing_url")
        val config = JSONObject()
        try {
            config.put("adPlat", parseInt)
            config.put("adId", adId)
            if (!TextUtils.isEmpty(title)) config.put("ad_title", title)
            if (!TextUtils.isEmpty(subtitle)) config.put("ad_description", subtitle)
            if (!TextUtils.isEmpty(targetUrl)) config.put("target_url", targetUrl)
            // Video takes priority over image: when both are present, only the video URL and its
            // MD5 are stored. When neither is present, no media fields are added.
            if (!TextUtils.isEmpty(video)) {
                config.put("media_url", video)
                config.put("media_url_md5", Md5Util.md5(video))
            } else if (!TextUtils.isEmpty(image)) {
                config.put("media_url", image)
                config.put("media_url_md5", Md5Util.md5(image))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return config.toString()
    }
}

package com.android.ui.util

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.splash.SplashAdManager
import com.android.app.content.avds.splash.SplashManager
import com.android.app.content.avds.AdStatistics.AdReportHelper.AdReportKeys
import com.example.bytedancebi.BiEventBuilder
import com.galtenor.kxqp.util.LogUtil
import com.welrilio.wfx.launch.SplashActivity

/**
 * Static helpers tied to the splash ad: one reports a launch-to-main event and opens the splash
 * screen when a best splash exists, the other reports a screen exposure with the splash result
 * attached.
 */
object UIHandleUtil {

    private const val TAG = "UIHandleUtil"

    @JvmStatic
    fun checkNeedShowMainSplash(activity: Activity?) {
        // A null manager instance or no best splash both give null, and then nothing is reported
        // or opened.
        val splash = SplashAdManager.getInstance()?.getBestSplash()

        LogUtil.d(TAG, "checkNeedShowMainSplash: $splash")
        if (splash != null) {
            val position = AdStatisticUtil.getAdPosition(AdStatisticUtil.AD_POSITION.MAIN)
            // da_code_launch is 1 for a cold start and 2 otherwise.
            BiEventBuilder.create()
                .put("da_splash_pos", position)
                .put("da_tag", AdStatisticUtil.splashTag)
                .put(
                    "da_strategy_type",
                    AdReportKeys.getStrategyType("splash")
                )
                .put("da_ad_diff_time", AdStatisticUtil.getSplashActionTime())
                .put("da_code_launch", if (SplashManager.isColdStart()) 1 else 2)
                .send("da_ad_launch_2_main")

            // The splash screen is entered only after the event has been sent; a null activity is
            // passed on as is.
            SplashActivity.enterSplashActivity(activity)
        }
    }

    @JvmStatic
    fun reportUIExposure(intent: Intent, uiName: String?) {
        // A null or empty uiName returns early, so no exposure event is sent.
        if (TextUtils.isEmpty(uiName)) {
            Log.e(TAG, "reportUIExporsue: uiName is empty")
            return
        }

        val from = intent.getStringExtra("from")
        val splash = SplashAdManager.getInstance()?.getBestSplash()

        LogUtil.d(TAG, "reportUIExporsue: intentFrom = $from, $splash")

        // 埋点
        val biEventBuilder = BiEventBuilder.create()
            .put("da_activity", uiName)
            .put("da_best_ad", if (splash != null) "da_success" else "da_fail")
        // The tag and strategy type are added only when a best splash exists, matching da_best_ad
        // being da_success.
        if (splash != null) {
            biEventBuilder.put("da_tag", AdStatisticUtil.splashTag)
                .put(
                    "da_strategy_type",
                    AdReportKeys.getStrategyType("splash")
                )
        }

        // A missing or empty from extra leaves da_from out of the event.
        if (!TextUtils.isEmpty(from)) {
            biEventBuilder.put("da_from", from)
        }

        // da_ui_event_name is always onCreate, whatever the caller's lifecycle point.
        biEventBuilder.put("da_ui_event_name", "onCreate")
            .send("da_ui_activity_event")

    }

}

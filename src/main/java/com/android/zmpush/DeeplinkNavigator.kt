/*
 * Handles a tapped push notification. It first logs and reports the click, then routes on the
 * payload's deeplink. An http/https link opens either through an ACTION_VIEW intent, when
 * clickType is "outer", or through RouterManager inside the app. A link with any other scheme is
 * parsed as an intent URI and then passed to RouterManager. Each opening method catches its own
 * exceptions and only logs them.
 */
package com.android.zmpush

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.android.app.push.report.PushReport
import com.android.push.core.PushPayload
import com.galtenor.kxqp.util.LogUtil
import com.welrilio.wfx.app.router.RouterManager
import com.welrilio.wfx.app.router.UrlUtil

/**
 * 推送通知点击后的跳转路由。
 *
 *
 * 纯跳转 + 点击上报，不包含任何 Notification 构建逻辑。
 *
 */
object DeeplinkNavigator {

    private val TAG = "ManufacturePushMessage"

    /**
     * 根据推送消息内容执行跳转。
     *
     * @param activity 当前 Activity（跳转发起方）
     * @param data 解析后的推送消息
     */
    @JvmStatic
    fun navigate(activity: Activity, data: PushPayload) {
        LogUtil.d(TAG, "navigation: $data")
        // The click is reported before the deeplink null check, so a payload without a deeplink
        // still counts as a click but opens nothing.
        PushReport.reportPushClickEvent(data)

        val originDeeplink = data.deeplink ?: return
        if (isWebDeeplink(originDeeplink)) {
            // Any clickType other than exactly "outer", including null, keeps the page inside the
            // app.
            openWebDeeplink(activity, originDeeplink, data.clickType == "outer")
        } else {
            openActivityDeeplink(activity, originDeeplink)
        }
    }

    /**
     * 判断 deeplink 是否为 HTTP/HTTPS Web 地址。
     */
    @JvmStatic
    fun isWebDeeplink(deeplink: String): Boolean {
        // Any exception while parsing is logged, and the link then counts as non-web.
        return try {
            val uri: Uri = Uri.parse(deeplink)
            val scheme = uri.scheme?.lowercase()
            scheme == "http" || scheme == "https"
        } catch (e: Exception) {
            Log.e(TAG, "isWeb: $e")
            false
        }
    }

    /**
     * 处理 Web 类型的 deeplink 跳转。
     *
     * @param activity 当前 Activity
     * @param url Web 地址
     * @param isOuterOpen true 跳系统浏览器，false 通过应用内路由打开
     */
    @JvmStatic
    fun openWebDeeplink(activity: Activity, url: String, isOuterOpen: Boolean) {
        Log.d(TAG, "openWeb= $url, isOuter= $isOuterOpen")
        try {
            if (isOuterOpen) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(intent)
            } else {
                // A link already in the router's own scheme is opened as is; any other address
                // becomes the url query value of the dualaid aliWeb page after UrlUtil.encode.
                if (url.startsWith("dualaid://")) {
                    RouterManager.getInstance(activity).openUrl(url)
                } else {
                    val encodedUrl = UrlUtil.encode(url)
                    val openUrl = "dualaid://page.da/aliWeb?url=$encodedUrl"
                    RouterManager.getInstance(activity).openUrl(openUrl)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "openWeb: $e")
        }
    }

    /**
     * 处理 Activity 类型的 deeplink 跳转（自定义 scheme）。
     *
     * @param activity 当前 Activity
     * @param deeplink 自定义 scheme deeplink
     */
    @JvmStatic
    fun openActivityDeeplink(activity: Activity, deeplink: String) {
        Log.d(TAG, "openActivity: $deeplink")
        try {
            val packageName = activity.packageName
            // With URI_INTENT_SCHEME, a malformed string makes parseUri throw, and the catch below
            // logs it.
            val intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME)
            Log.d(TAG, "openActivity: intent = $intent")
            if (intent != null) {
                if (intent.selector == null) {
                    intent.setPackage(packageName)
                }
                // RouterManager receives the original deeplink string, not the parsed intent; this
                // call is reached only when parseUri succeeded.
                RouterManager.getInstance(activity).openUrl(deeplink)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "openActivity: $e")
        }
    }

}

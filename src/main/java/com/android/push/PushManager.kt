/*
 * Chooses and registers a vendor push SDK for the notification channel, the pass-through channel,
 * or both. register hands the work to a coroutine. registerPlatform stops outside the main
 * process, fills the providers map once, picks providers via findNotificationProvider and
 * findPassThroughProvider, and records the chosen ones in notificationProvider and
 * passThroughProvider. getPlatformName later reads the notification choice, and PushReporter
 * receives both click results and the unsupported-device result.
 */
package com.android.push

import android.content.Context
import android.util.Log
import com.android.push.core.ProcessUtils
import com.android.push.core.PushCallback
import com.android.push.core.PushProvider
import com.android.push.core.PushReporter
import com.android.push.core.PushResult
import com.android.push.core.PushType
import com.android.push.honor.HonorPushProvider
import com.android.push.huawei.HuaweiPushProvider
import com.android.push.mi.MiPushProvider
import com.android.push.oppo.OppoPushProvider
import com.android.push.vivo.VivoPushProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PushManager {

    // 存储所有厂商平台的字典（只初始化一次）
    private val providers = HashMap<String, PushProvider>()
    // 存储目前通知栏链路使用的具体厂商平台
    private var notificationProvider: PushProvider? = null
    // 存储目前透传链路使用的具体厂商平台
    private var passThroughProvider: PushProvider? = null


    @JvmStatic
    fun setCallback(callback: PushCallback): PushManager {
        // The callback is stored in PushReporter, which also receives the unsupported-device
        // result sent from registerPlatform; returning this allows chained calls.
        PushReporter.setCallback(callback)
        return this
    }


    /**
     * 注册推送
     * @param context 应用上下文
     * @param type 注册的推送类型
     */
    @JvmStatic
    fun register(context: Context, type: PushType = PushType.Notification) {
        // 协程异步执行推送 SDK 的注册，不阻塞调用线程
        GlobalScope.launch(Dispatchers.Default) {
            // Only the type is forwarded, so both fallback platforms keep their default values;
            // each call returns at once and reruns the whole selection.
            registerPlatform(context, type)
        }
    }


    @JvmStatic
    /**
     * 获取平台名称（输入为英文名称，返回中文名称，否则返回原名称；名称为空时原样返回）
     * @param platformName 平台名称(默认：当前使用的通知通道平台)
     * @return 中文平台名称
     */
    fun getPlatformName(platformName: String? = null): String? {
        // A null or blank argument falls back to the current notification provider's name, which
        // stays null until a notification registration has succeeded.
        var pn = if (platformName.isNullOrBlank()) {
            notificationProvider?.platformName
        } else {
            platformName
        }
        if (pn.isNullOrBlank()) return pn
        // For example, "huawei" becomes "华为", while a name not listed here, such as "oppo", is
        // returned unchanged.
        when(pn) {
            "xiaomi" -> pn = "小米"
            "huawei" -> pn = "华为"
            "honor" -> pn = "荣耀"
        }
        return pn
    }


    /**
     * 按推送类型注册对应的平台推送链路
     * @param context 应用上下文
     * @param type 注册的推送类型
     * @param notificationPlatform 通知栏链路的默认平台
     * @param passThroughPlatform 透传链路的默认平台
     */
    @JvmStatic
    private suspend fun registerPlatform(
        context: Context,
        type: PushType = PushType.Notification,
        notificationPlatform: String = "",
        passThroughPlatform: String = "",
    ) {
        // 判断是否为主进程，只允许主进程初始化 SDK
        if (!ProcessUtils.isMainProcess(context)) {
            // Returning here skips initProviders, so the providers map stays empty in any other
            // process.
            Log.e("ZMPush", "只允许在主进程初始化")
            return
        }

        // 初始化所有平台的 Provider，但不注册
        initProviders()

        // 注册平台
        when(type) {
            PushType.Notification -> {
                // 注册通知，只注册通知
                val provider = findNotificationProvider(context, notificationPlatform)
                // The finder returns the fallback entry without checking support, so the check is
                // repeated here; a failure goes to the callback as action "不支持" with message "0".
                if (provider == null || !provider.isNotificationSupported(context)) {
                    val msg = PushResult(
                        action = "不支持",
                        platformName = null, data = null,
                        message = "0",
                    )
                    PushReporter.report(context, msg)
                    Log.e("ZMPush", "notification no support push sdk $type")
                    return
                }
                provider.register(context, type)
                // Stored only after register has been called, so getPlatformName sees the provider
                // just chosen.
                notificationProvider = provider
            }
            PushType.PassThrough -> {
                Log.e("ZMPush", "register: 只注册监听透传消息，是需要服务端控制消息下发的，请明确需求！！！")
                // 注册透传，只注册透传
                val provider = findPassThroughProvider(context, passThroughPlatform)
                if (provider == null || !provider.isPassThroughSupported(context)) {
                    // Unlike the notification path, this failure is only logged and nothing is
                    // reported.
                    Log.e("ZMPush", "passThrough no support push sdk $type")
                    return
                }
                provider.register(context, type)
                passThroughProvider = provider
            }
            PushType.NotificationAndPassThrough -> {
                // 注册通知栏链路；若该平台不支持透传，再另找支持透传的平台注册
                var provider = findNotificationProvider(context, notificationPlatform)
                if (provider == null || !provider.isNotificationSupported(context)) {
                    val msg = PushResult(
                        action = "不支持",
                        platformName = null, data = null,
                        message = "0",
                    )
                    PushReporter.report(context, msg)
                    Log.e("ZMPush", "notification no support push sdk $type")
                    return
                }
                // 先注册通知栏链路
                provider.register(context, type)
                notificationProvider = provider
                // When the notification provider also supports pass-through it serves both
                // channels, and the same instance ends up in both fields.
                if (!provider.isPassThroughSupported(context)) {
                    // 尝试注册透传链路
                    provider = findPassThroughProvider(context, passThroughPlatform)
                    if (provider == null || !provider.isPassThroughSupported(context)) {
                        Log.e("ZMPush", "passThrough no support push sdk $type")
                        // notificationProvider stays set while passThroughProvider keeps its
                        // earlier value, and the closing log is skipped.
                        return
                    }
                    provider.register(context, type)
                    Log.e("ZMPush", "register: 通知栏与透传使用的不是同一个推送平台，请注意重复接收通知栏消息问题。需要服务端过滤，避免两个平台同时推送通知栏消息。")
                }
                passThroughProvider = provider
            }
        }
        // Reached only when every requested channel was registered.
        Log.e("ZMPush", "register: $notificationProvider-$passThroughProvider")
    }

    /**
     * 初始化平台提供商
     */
    private fun initProviders() {
        // Later registrations reuse the same provider instances instead of constructing new ones.
        if (providers.isNotEmpty()) return
        addProvider(MiPushProvider())
        addProvider(HuaweiPushProvider())
        addProvider(HonorPushProvider())
        addProvider(OppoPushProvider())
        addProvider(VivoPushProvider())
    }

    private fun addProvider(provider: PushProvider?){
        if (provider == null) {
            Log.e("ZMPush", "addPlatformProvider: provider is null")
            return
        }
        val platformName = provider.platformName
        // On a duplicate platformName the provider added first is kept.
        if (providers.containsKey(platformName)) {
            return
        }
        providers[platformName] = provider
    }

    /**
     * 查找当前设备支持的【通知】平台提供商
     * @param context 应用上下文
     * @param defaultPlatform 默认平台（后备方案）
     * @return PlatformProvider 实例
     */
    private fun findNotificationProvider(context: Context, defaultPlatform: String): PushProvider? {
        // 遍历所有 key
        for (key in providers.keys) {
            // The fallback key is skipped during the scan, so it is used only after every other
            // provider has declined. The scan follows HashMap order, not the order the providers
            // were added, so when several providers support the device the winner depends on that
            // order.
            if (key == defaultPlatform) continue
            val provider = providers[key]
            // 检查是否支持当前机型
            if (provider != null && provider.isNotificationSupported(context)) {
                return provider
            }
        }
        // 其他平台都不支持时，返回默认平台
        return providers[defaultPlatform]
    }

    /**
     * 查找当前设备支持的【透传】平台提供商
     * @param context 应用上下文
     * @param defaultPlatform 默认平台（后备方案）
     * @return PlatformProvider 实例
     */
    private fun findPassThroughProvider(context: Context, defaultPlatform: String): PushProvider? {
        // 遍历所有 key
        for (key in providers.keys) {
            // Same selection as findNotificationProvider, but judged by isPassThroughSupported.
            if (key == defaultPlatform) continue
            val provider = providers[key]
            // 检查是否支持当前机型
            if (provider != null && provider.isPassThroughSupported(context)) {
                return provider
            }
        }
        // 其他平台都不支持时，返回默认平台
        return providers[defaultPlatform]
    }
}

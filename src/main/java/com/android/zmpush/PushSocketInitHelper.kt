package com.android.zmpush

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.bytedancebi.BiManager

/**
 * 推送 + Socket 统一初始化辅助工具。
 *
 *
 * 核心流程：
 *
 *  1. 从 SP 读取 uqid；
 *  2. 判空：
 *     - uqid 非空 → 立即初始化（SOCKET + 厂商推送 + 通知权限监听）；
 *     - uqid 为空 → 注册 SP 变化监听，uqid 出现时执行初始化；
 *  3. 无论哪个分支，初始化时均调用 [ManufacturerPushInitializer.init]。
 *
 */
object PushSocketInitHelper {

    @JvmStatic
    private val TAG = "PushSocketInitHelper"

    /** 是否已通过 [init] 执行过厂商推送预初始化。 */
    private var initialized: Boolean = false

    /** 持有 SharedPreferences 监听器引用。 */
    private var changeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * 标记并执行厂商推送预初始化。
     */
    @JvmStatic
    fun init(app: Application) {
        // Setting the flag lets initWithUqid skip its own preInit; that call is also guarded
        // inside ManufacturerPushInitializer.
        initialized = true
        ManufacturerPushInitializer.preInit(app)
    }

    /**
     * 初始化检查与调度。
     *
     * 读取 uqid：非空则立即初始化；为空则注册 SP 监听器延迟初始化。
     */
    @JvmStatic
    fun initFromPrefs(app: Application) {
        val prefs = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        val uqid = prefs.getString("statistics_uqid", "")
        Log.d(TAG, "init: uqid= $uqid")
        // An empty or blank uqid counts as missing, so startup waits for a later write.
        if (!uqid.isNullOrBlank()) {
            initWithUqid(uqid, app)
            return
        }

        // uqid 为空 → 注册 SP 变化监听
        if (changeListener == null) {
            // The listener is kept in a field because SharedPreferences holds listeners only
            // weakly; a local lambda could be collected before uqid arrives.
            changeListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                onUqidChanged(prefs, app, sp, key)
            }
        }
        // Registering again with the same listener object adds no duplicate.
        prefs.registerOnSharedPreferenceChangeListener(changeListener)
    }

    /**
     * SP 变化回调：uqid 出现后执行初始化。
     */
    private fun onUqidChanged(
        prefs: SharedPreferences,
        app: Application,
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        val uqid = prefs.getString("statistics_uqid", "")

        Log.d(TAG, "init: key= $key, uqid= $uqid")
        // Writes to other keys are ignored, and so is a write that leaves statistics_uqid blank;
        // the listener stays registered until a usable value appears.
        if (key == "statistics_uqid") {
            if (!uqid.isNullOrBlank()) {
                // 注销监听，只执行一次
                prefs.unregisterOnSharedPreferenceChangeListener(changeListener)
                // uqid 出现 → 执行初始化
                initWithUqid(uqid, app)
            }
        }
    }

    /**
     * 使用有效 uqid 执行初始化。
     */
    private fun initWithUqid(uqid: String, app: Application) {
        // 上报 uqid 给统计模块
        BiManager.reportUqid(uqid)
        // 保活连接
        SocketKeepAliveInitializer.init(app)
        // preInit（init() 尚未调用时在此补做）
        if (!initialized) {
            // Each callee below guards against running twice, so reaching here from both branches
            // starts nothing twice.
            ManufacturerPushInitializer.preInit(app)
        }
        // 初始化厂商推送（内部自动幂等）
        ManufacturerPushInitializer.init(app)
        // 监听推送权限
        NotificationPermissionTask.init(app)
    }

}

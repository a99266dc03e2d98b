/*
 * Sets up vendor push in two guarded steps. preInit installs a ManufacturerPushCallback on
 * PushManager once, and init registers with PushManager once, always on the main thread.
 * initOnMain runs preInit itself when it has not run yet, so the callback is set before register.
 * Neither flag uses locking.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import com.android.push.PushManager
import com.galtenor.kxqp.util.ThreadUtil

/**
 * 厂商推送初始化器。
 *
 *
 * 使用 [PushManager] 进行推送访问和注册。
 * `onRegisterResult` 收到 PushResult 后，读取 uqId + 包名，
 * 通过 [PayloadParser] 构建通知包，经 [ZMSocketClient] 上报，
 * 并调用 [PushReport.reportPushInitEvent] 上报推送初始化数据。
 *
 */
object ManufacturerPushInitializer {

    /**
     * JvmStatic lets Java read it as a static field; ManufacturerPushCallback also logs with this
     * tag.
     */
    @JvmStatic
    val TAG: String = "ManufacturerPushTask"

    private var preInited = false
    private var initialized = false

    /**
     * 预初始化，注册回调.
     */
    fun preInit(app: Application) {
        Log.d(TAG, "preInit: $preInited")
        if (preInited) {
            Log.e(TAG, "ManufacturerPushTask: preInited")
            return
        }
        preInited = true
        val callback = ManufacturerPushCallback(app)
        PushManager.setCallback(callback)
    }

    /**
     * 厂商推送初始化入口.
     */
    fun init(app: Application) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // Off the main thread the work is posted, so init returns before registration has
            // happened.
            ThreadUtil.postToMain { initOnMain(app) }
        } else {
            initOnMain(app)
        }
    }

    private fun initOnMain(app: Application) {
        Log.d(TAG, "initInner: $initialized, $preInited")
        if (initialized) {
            Log.e(TAG, "ManufacturerPushTask: initialized")
            return
        }
        if (!preInited) {
            preInit(app)
        }
        PushManager.register(app)
        // The flag is set only after register returns, so if register throws, a later init tries
        // again.
        initialized = true
    }

}

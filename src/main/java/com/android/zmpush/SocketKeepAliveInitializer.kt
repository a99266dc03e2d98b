/*
 * Opens the long-lived socket once. It connects to the host and port in CommonData, installs a
 * SocketEventListener, then initializes the client with the Application.
 */
package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import com.android.socket.SocketCallback
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil

/**
 * Socket 保活初始化器。
 *
 *
 * 使用 [ZMSocketClient] 建立长连接，并注册回调 [SocketEventListener]。
 * 非主线程调用时切换线程执行初始化。
 *
 */
object SocketKeepAliveInitializer {

    private const val TAG: String = "SocketKeepAliveTask"

    private var initialized = false

    /**
     * 初始化 SOCKET 保活连接.
     */
    fun init(app: Application) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // Unlike the other initializers, the off-main path uses runAsync rather than
            // postToMain, so initInner may run on a background thread.
            ThreadUtil.runAsync { initInner(app) }
        } else {
            initInner(app)
        }
    }

    private fun initInner(app: Application) {
        Log.d(TAG, "initInner: initialized=$initialized")
        if (initialized) {
            Log.e(TAG, "SocketKeepAliveTask: initialized")
            return
        }
        ZMSocketClient.connect(CommonData.pushSocketHost, CommonData.pushSocketPort)
        val callback: SocketCallback = SocketEventListener(app)
        ZMSocketClient.setCallback(callback)
        ZMSocketClient.init(app)
        // The flag is set only after all three client calls return, so if one of them throws, a
        // later init starts again from connect.
        initialized = true
    }

}

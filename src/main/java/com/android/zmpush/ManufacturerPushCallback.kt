/*
 * Bridges push SDK callbacks to the app. On a registration result it sends a "notification" packet
 * built from the device uqId, the package name and the result over ZMSocketClient, then records an
 * init event. On a notification tap it hands off to DeeplinkNavigator.
 * ManufacturerPushInitializer.preInit installs it with PushManager.setCallback.
 */
package com.android.zmpush

import android.app.Activity
import android.app.Application
import android.content.Context
import com.android.push.core.PayloadParser
import com.android.push.core.PushPayload
import com.android.push.core.PushResult
import com.android.push.core.PushCallback
import com.android.app.push.report.PushReport
import com.android.socket.SocketPacket
import com.android.socket.ZMSocketClient
import com.galtenor.kxqp.util.LogUtil
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo

/**
 * 厂商推送回调实现。
 *
 *
 * 处理注册结果上报（SOCKET + 打点）和通知点击跳转。
 *
 */
internal class ManufacturerPushCallback(private val app: Application) : PushCallback {

    override fun onRegisterResult(context: Context, platform: PushResult) {
        LogUtil.d(ManufacturerPushInitializer.TAG, "onRegisterResult: $platform")

        // 1. SOCKET 上报
        val uqId: String = DualaidApkInfo.getUqId(context)
        // A packet is built and sent for each registration result, so repeated results send
        // repeated packets.
        val json: String = PayloadParser.build(uqId, app.packageName, platform)
        val notificationPacket: SocketPacket = SocketPacket("notification", json)
        ZMSocketClient.send(notificationPacket)

        // 2. 打点上报
        PushReport.reportPushInitEvent(platform)
    }

    override fun onNotificationClick(activity: Activity, deeplinkInfo: PushPayload) {
        DeeplinkNavigator.navigate(activity, deeplinkInfo)
    }

}

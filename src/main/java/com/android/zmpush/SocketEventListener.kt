/*
 * Forwards socket client callbacks. Notifications go to SocketMessageDispatcher.dispatch with the
 * Application as context and autoCancel left false, commands go to dispatchCommand, and connection
 * changes go to PushReport.
 */
package com.android.zmpush

import android.app.Application
import com.android.app.push.report.PushReport
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.android.socket.SocketCallback

/**
 * Socket 事件监听器。
 *
 *
 * 将通知和命令回调委托给 [SocketMessageDispatcher]，
 * 连接状态上报给 [PushReport]，本类只做回调转发。
 *
 */
internal class SocketEventListener(private val app: Application) : SocketCallback {

    override fun onNotification(notification: NotificationInfo) {
        SocketMessageDispatcher.dispatch(app, notification)
    }

    override fun onCommand(command: Command) {
        SocketMessageDispatcher.dispatchCommand(command)
    }

    override fun onConnectionChanged(isConnected: Boolean, ip: String?) {
        // ip may be null and is passed on unchanged.
        PushReport.reportSocketInitEvent(isConnected, ip)
    }

}

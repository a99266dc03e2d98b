package com.android.zmpush

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.app.push.report.PushReport
import com.android.push.core.PushPayload
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.excean.permissions.core.PermissionUtils
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.Gson
import com.welrilio.wfx.app.launch.NotificationBuilder

/**
 * Socket 消息分发器.
 *
 *
 * 统一处理 Socket 回调消息的通知展示和埋点上报，
 * 使用 NotificationBuilder 展示系统通知.
 *
 */
object SocketMessageDispatcher {

    private const val TAG = "SocketMessageDispatcher"

    /**
     * 处理 Socket 推送通知.
     * 上报推送到达事件，有通知权限时展示通知并上报展示事件.
     *
     * @param context     Android 上下文
     * @param notification 通知信息
     * @param autoCancel  是否自动取消
     */
    @JvmStatic
    fun dispatch(context: Context, notification: NotificationInfo, autoCancel: Boolean = false) {
        LogUtil.d(TAG, "dispatch: $notification")
        // Arrival is reported before the permission check, so messages that are never shown still
        // count as arrived.
        PushReport.reportPushArriveEvent(context, notification)
        // Without notification permission the message is dropped silently, with no show event
        // reported, neither success nor failure.
        if (PermissionUtils.isGranted(
                context,
                "android.permission.NOTIFICATION_SERVICE"
            )
        ) {
            showNotification(context, notification, autoCancel)
        }
    }

    /**
     * 处理 Socket 命令.
     * 记录命令并上报埋点.
     *
     * @param command 命令信息
     */
    fun dispatchCommand(command: Command) {
        LogUtil.d(TAG, "dispatch: $command")
        PushReport.reportCommandShowEvent(command)
    }

    /**
     * 展示系统通知.
     *
     * @param context     Android 上下文
     * @param info        通知信息
     * @param autoCancel  是否自动取消
     */
    private fun showNotification(context: Context, info: NotificationInfo, autoCancel: Boolean) {
        kotlin.runCatching {
            NotificationBuilder.Builder()
                .setIcon("icon")
                .setTitle(info.title)
                .setContent(info.desc)
                .setId(info.id)
                .setPriority(4)
                .setAutoCancel(autoCancel)
                .setContentIntent(buildContentIntent(context, info))
                .setDefaults(Notification.DEFAULT_ALL)
                .setShowWhen(true)
                .show(context)
            // A null error marks a successful show; on failure the exception message is reported
            // instead, and the exception is caught rather than thrown.
            PushReport.reportPushShowEvent(context, info, null)
        }.onFailure { throwable ->
            PushReport.reportPushShowEvent(context, info, throwable.message)
            throwable.printStackTrace()
            LogUtil.e(TAG, "showNotification: has exception = $throwable")
        }
    }

    /**
     * 构建通知点击跳转 Intent.
     *
     * @param context 上下文
     * @param info    通知信息
     * @return PendingIntent
     */
    private fun buildContentIntent(context: Context, info: NotificationInfo): PendingIntent? {
        // connectType marks the click as coming from the socket, so DeeplinkNavigator reports it
        // apart from vendor push clicks.
        val pushPayload = PushPayload()
        pushPayload.deeplink = info.deeplink
        pushPayload.clickType = info.clickType
        pushPayload.id = info.id
        pushPayload.title = info.title
        pushPayload.desc = info.desc
        pushPayload.connectType = "长连接"

        val payloadJson = Gson().toJson(pushPayload)
        val zmpushUri =
            "zmpush://${context.packageName}/message?zmpush=${Uri.encode(payloadJson)}"
        val clickIntent = Intent.parseUri(zmpushUri, Intent.URI_INTENT_SCHEME)

        // info.id is the request code, so each id gets its own PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras of a repeated id, and FLAG_IMMUTABLE is the mutability flag API 31+ requires.
        return PendingIntent.getActivity(
            context,
            info.id,
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

}

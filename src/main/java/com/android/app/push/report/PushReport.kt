/*
 * Builds and sends analytics events through BiEventBuilder for push token results, socket
 * connection results, notification clicks, arrivals, displays and pass-through commands. Each of
 * the six methods creates a fresh builder, puts its key/value fields and ends with one send under
 * an event name; they share no state beyond TAG. Most of them pick the channel the same way:
 * PushManager.getPlatformName() when it is non-empty, otherwise NetworkUtil.getPushChannel(). Each
 * method wraps its work in try/catch and only logs, so a failure drops that event instead of
 * reaching the caller.
 */
package com.android.app.push.report

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.push.PushManager
import com.android.push.core.PushPayload
import com.android.push.core.PushResult
import com.android.socket.Command
import com.android.socket.NotificationInfo
import com.example.bytedancebi.BiEventBuilder
import com.excean.permissions.core.PermissionUtils
import com.galtenor.kxqp.network.NetworkUtil
import org.json.JSONObject

object PushReport {
    private const val TAG = "BiPushReport"

    /**
     * 获取 Token 事件
     */
    fun reportPushInitEvent(data: PushResult) {
        Log.d(TAG, "reportPushInitEvent: ")
        try {
            var situation = ""
            if (!TextUtils.isEmpty(data.data)) {
                situation = ""
            }

            val tag = ""
            val biEventBuilder = BiEventBuilder.create()
                .put("da_push_type", tag)
                .put("da_push_situation", situation)

            // An error reason is added only when no token came back and a message exists; a result
            // with a token never carries da_push_err_reason.
            if (TextUtils.isEmpty(data.data) && !TextUtils.isEmpty(data.message)) {
                biEventBuilder.put("da_push_err_reason", data.message)
            }

            // An empty platformName on the result gives an empty channel even when PushManager
            // knows a platform; otherwise PushManager's name wins and NetworkUtil is the last
            // fallback.
            val channel = if (TextUtils.isEmpty(data.platformName))
                ""
            else if (!TextUtils.isEmpty(PushManager.getPlatformName())) {
                PushManager.getPlatformName()
            } else {
                NetworkUtil.getPushChannel()
            }
            biEventBuilder.put("da_push_channel", channel)
            // The token is put even when empty, and this event shares the name da_push_connect
            // with reportSocketInitEvent.
            biEventBuilder.put("da_push_token", data.data)
                .send("da_push_connect")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushInitEvent: has exception = $e")
        }

    }

    /**
     * 获取 SocketToken 事件
     */
    fun reportSocketInitEvent(result: Boolean, error: String?) {
        // On success, a non-empty error string is read as a JSON payload rather than as an error
        // text.
        try {
            Log.d(TAG, "reportSocketInitEvent: $result, $error")
            val tag = ""
            val biEventBuilder = BiEventBuilder.create()
                .put("da_push_type", tag)

            // 成功
            if (result) {
                biEventBuilder.put("da_push_situation", "")
                if (TextUtils.isEmpty(error).not()) {
                    // JSONObject throws on text that is not JSON; the catch below then logs it and
                    // no connect event is sent.
                    val jsonObject = JSONObject(error)
                    // optString returns an empty string for a missing key, so a payload without
                    // manufacturer gives an empty channel and one without push_id gives an empty
                    // token.
                    val channel = if (TextUtils.isEmpty(jsonObject.optString("manufacturer")))
                        ""
                    else if (!TextUtils.isEmpty(PushManager.getPlatformName())) {
                        PushManager.getPlatformName()
                    } else {
                        NetworkUtil.getPushChannel()
                    }
                    biEventBuilder.put("da_push_channel", channel)
                        .put("da_push_token", jsonObject.optString("push_id"))
                } else {
                    // Success with no payload still reports a channel through the usual fallback,
                    // but no token.
                    val channel = if (!TextUtils.isEmpty(PushManager.getPlatformName())) {
                        PushManager.getPlatformName()
                    } else {
                        NetworkUtil.getPushChannel()
                    }
                    biEventBuilder.put("da_push_channel", channel).put("da_push_err_reason", "")
                }
            } else {// 失败
                // On failure the raw error string, possibly null, is reported as the reason, with
                // no channel or token.
                biEventBuilder.put("da_push_situation", "")
                    .put("da_push_err_reason", error)
            }

            // A single send covers all three branches, so each call emits exactly one event unless
            // an exception interrupts it.
            biEventBuilder.send("da_push_connect")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportSocketInitEvent: has exception = $e")
        }
    }

    /**
     * Push 点击事件
     */
    fun reportPushClickEvent(pushPayload: PushPayload) {
        try {
            val biEventBuilder = BiEventBuilder.create()
                .put("da_push_id", pushPayload.id)
                .put("da_push_title", pushPayload.title)
                .put("da_push_content", pushPayload.desc)
                .put("da_push_to_page", pushPayload.deeplink)


            val type = pushPayload.connectType
            // TextUtils.isEmpty treats null as empty, so a null or empty connectType takes the
            // fallback value.
            val pushType = if (TextUtils.isEmpty(type)) {
                ""
            } else {
                type
            }
            biEventBuilder.put("da_push_type", pushType)

            val channel = if (!TextUtils.isEmpty(PushManager.getPlatformName())) {
                PushManager.getPlatformName()
            } else {
                NetworkUtil.getPushChannel()
            }
            biEventBuilder.put("da_push_channel", channel)
                .put("da_push_instruct", "")
                .send("da_push_click_event")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushClickEvent: $e")
        }
    }

    /**
     * Push 到达事件
     */
    fun reportPushArriveEvent(context: Context?, notification: NotificationInfo) {
        try {
            val tag = ""

            val biEventBuilder = BiEventBuilder.create().put("da_push_id", notification.id)
                .put("da_push_title", notification.title)
                .put("da_push_content", notification.desc)
                .put("da_push_to_page", notification.deeplink)
                .put("da_push_type", tag)

            val channel = if (!TextUtils.isEmpty(PushManager.getPlatformName())) {
                PushManager.getPlatformName()
            } else {
                NetworkUtil.getPushChannel()
            }

            biEventBuilder.put("da_push_channel", channel)
                .put("da_push_instruct", "")

            // context!! throws on a null context; since this method catches Throwable, that case
            // only logs and the arrival event is not sent.
            val permission = if (PermissionUtils.isGranted(context!!, "android.permission.NOTIFICATION_SERVICE")) {
                ""
            } else {
                ""
            }
            biEventBuilder.put("da_push_permission", permission)
                .put("da_push_situation", "")
                .send("da_push_show_event")
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(TAG, "reportPushArriveEvent: $e")
        }
    }


    /**
     * Push 显示事件
     */
    fun reportPushShowEvent(context: Context, notification: NotificationInfo, error: String?) {
        try {
            val tag = ""

            val biEventBuilder = BiEventBuilder.create().put("da_push_id", notification.id)
                    .put("da_push_title", notification.title)
                    .put("da_push_content", notification.desc)
                    .put("da_push_to_page", notification.deeplink)
                    .put("da_push_type", tag)

            val channel = if (!TextUtils.isEmpty(PushManager.getPlatformName())) {
                PushManager.getPlatformName()
            } else {
                NetworkUtil.getPushChannel()
            }

            biEventBuilder.put("da_push_channel", channel)
                .put("da_push_instruct", "")

            val permission = if (PermissionUtils.isGranted(context, "android.permission.NOTIFICATION_SERVICE")) {
                ""
            } else {
                ""
            }
            biEventBuilder.put("da_push_permission", permission)

            // A null or empty error adds no da_push_err_reason; any other text is reported as the
            // reason.
            if (TextUtils.isEmpty(error)) {
                biEventBuilder.put("da_push_situation", "")
            } else {
                biEventBuilder.put("da_push_situation", "").put("da_push_err_reason", error)
            }

            biEventBuilder.send("da_push_show_event")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $e")
        }
    }

    /**
     * 透传显示事件
     */
    fun reportCommandShowEvent(command: Command) {
        try {
            val tag = ""

            // Command events carry only id, type, channel and the command text as
            // da_push_instruct, with no title, content or target page.
            val biEventBuilder = BiEventBuilder.create().put("da_push_id", command.id)
                .put("da_push_type", tag)

            val channel = if (!TextUtils.isEmpty(PushManager.getPlatformName())) {
                PushManager.getPlatformName()
            } else {
                NetworkUtil.getPushChannel()
            }

            biEventBuilder.put("da_push_channel", channel)
                .put("da_push_instruct", command.command)
                .send("da_push_show_event")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "reportPushShowEvent: $e")
        }
    }
}

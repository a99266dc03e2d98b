/*
 * Handles a push-notification tap: it reads the zmpush query parameter from the Intent's data URI,
 * passes it to PayloadParser, and reports any parsed result through PushReporter. It then closes
 * at once without a transition animation, because finish is overridden to zero the exit animation.
 */
package com.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.android.push.core.PayloadParser
import com.android.push.core.PushReporter

/**
 * 推送点击跳转的 Activity。
 *
 * 从 Intent data 的 `zmpush` 参数中解析载荷并上报，随后立即结束页面。
 */
class PushClickDispatcher : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchPayload(intent?.data?.getQueryParameter("zmpush"))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reads the newly delivered intent argument, since the activity's stored intent is not
        // replaced here.
        dispatchPayload(intent?.data?.getQueryParameter("zmpush"))
    }

    /**
     * 解析载荷并上报点击回调，无论解析是否成功都结束页面。
     */
    private fun dispatchPayload(payload: String?) {
        PayloadParser.parse(payload)?.let {
            PushReporter.report(this, it)
        }
        // 不展示页面，立即调用 finish 销毁页面。
        finish()
    }

    /**
     * Activity 启动和销毁过程中不触发任何过渡动画
     */
    @Deprecated("Deprecated in Java")
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

    override fun finish() {
        super.finish()
        // Goes through the override above, so the exit transition is forced to 0, 0 as well.
        overridePendingTransition(0, 0)
    }

    companion object
}

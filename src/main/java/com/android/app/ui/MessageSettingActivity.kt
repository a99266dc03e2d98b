/*
 * A message-settings screen: it inflates its layout, registers itself as click listener for four
 * views and routes each click to closing, the notice center, the system notification settings or a
 * settings tutorial.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.util.IntentUtil
import com.welrilio.wfx.R
import com.welrilio.wfx.app.BaseActivity2
import com.welrilio.wfx.ui.launch.MessageSettingHelper
import com.welrilio.wfx.ui.launch.NoticeCenterActivity

class MessageSettingActivity : BaseActivity2(), View.OnClickListener {

    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mContext is assigned before initViews and before any click can arrive, since onClick
        // uses it and reading an unset lateinit property throws.
        mContext = this
        setContentView(R.layout.activity_message_setting)
        initViews()
    }

    private fun initViews() {
        // 返回
        findViewById<View>(R.id.iv_back).setOnClickListener(this)

        // 通知中心
        val mNoticeCenterRl = findViewById<View>(R.id.rl_notice_center)
        mNoticeCenterRl.setOnClickListener(this)

        // 系统消息设置
        val mSystemMessageSettingRl = findViewById<View>(R.id.rl_system_message_setting)
        mSystemMessageSettingRl.setOnClickListener(this)

        // 消息设置教程，仅 Android 8.0 及以上显示
        val msgSetting = findViewById<View>(R.id.rl_message_setting_course)
        // SDK_INT 26 is Android 8.0; below it the tutorial row is hidden and so gets no clicks,
        // even though its listener is still set.
        msgSetting.visibility = if (Build.VERSION.SDK_INT < 26) View.GONE else View.VISIBLE
        msgSetting.setOnClickListener(this)

        // 应用被关闭时的消息说明标题
        val title = findViewById<TextView>(R.id.item_setting_title)
        val str = getString(R.string.when_app_is_close)
        // The string resource is a format pattern filled with the app name taken from another
        // package's R class.
        title.text = String.format(str, getString(com.qq.e.R.string.app_name))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.rl_notice_center -> {
                startActivity(Intent(mContext, NoticeCenterActivity::class.java))
                // The slide animation is applied right after startActivity so that this transition
                // uses it.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }
            R.id.rl_system_message_setting -> {
                // A manufacturer matching the compared value, ignoring case, opens this package's
                // notification settings through IntentUtil; every other device goes through
                // MessageSettingHelper.
                if (Build.MANUFACTURER.equals("", ignoreCase = true)) {
                    startActivity(IntentUtil.getNotificationSettingIntent(packageName))
                } else {
                    MessageSettingHelper.openSystemMessageSetting(mContext)
                }
            }
            R.id.rl_message_setting_course -> {
                MessageSettingHelper.showMessageSettingCourse(mContext)
            }
        }
    }
}

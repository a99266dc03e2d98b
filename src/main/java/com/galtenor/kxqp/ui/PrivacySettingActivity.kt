/*
 * Shows the privacy settings screen: a switch for personalized recommendations, plus rows that
 * open web pages, the system-permission screen or the personal-info screens. onCreate stores this
 * activity in context, inflates the layout, wires the views in initViews and reports an open
 * event. Every row click then goes to onClick, which branches on the view id. Most web rows choose
 * between a main-package URL and an alternative through FlavorUtil.isMainPackage. The two
 * personal-info rows first pass checkUserInfoUsable, which sends the user to login or profile
 * editing instead when no account or phone number is stored.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.example.bytedancebi.BiEvent
import com.galtenor.dualaid.common.SpM
import com.galtenor.dualaid.uuu.AccountPrefsUtil
import com.galtenor.dualaid.uuu.info.DAI
import com.galtenor.kxqp.VersionManager
import com.galtenor.kxqp.sdk.StatisticsManager
import com.galtenor.kxqp.user.LoginActivity
import com.galtenor.kxqp.user.UserInfoEditActivity
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil
import com.galtenor.kxqp.util.ToastUtil
import com.welrilio.wfx.R

/**
 * 隐私设置activity
 */
class PrivacySettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to this activity in onCreate and read by every later handler. It is null until then,
     * which is why the personal-info branches go through context?.let.
     */
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before initViews, because the preference read and the switch listener both
        // use context.
        context = this
        setContentView(R.layout.activity_privacy_setting)
        initViews()
        // Event 122000 with action type 1 marks the screen opening. The switch listener reuses the
        // same event id with types 2 and 3.
        StatisticsManager.getInstance().createBuilder().setEventId(122000).setActionType(1).build().report(context)
        BiEvent.create().put("da_activity", getPageTitle()).put("da_ui_event_name", "onCreate")
            .report("da_ui_activity_event")
    }

    private fun initViews() {
        val btnBack = findViewById<ImageView>(R.id.ib_back)
        val title = findViewById<TextView>(R.id.title)
        if (FlavorUtil.isLightTitleFlavor() || FlavorUtil.isLightTitleChannel() || FlavorUtil.isLightStatusBarFlavor()) {
            btnBack.setImageResource(R.drawable.button_back_normal_black)
            title.setTextColor(resources.getColor(R.color.color_333333))
        }
        // On the main package the personal-recommendation row is hidden, but its switch below is
        // still read and wired.
        if (FlavorUtil.isMainPackage()) {
            findViewById<RelativeLayout>(R.id.personal_recommend_layout).visibility = View.GONE
        }
        val personalRecommendSwitch = findViewById<Switch>(R.id.personal_recommend_switch)
        // Defaults to true, so a user who never touched the switch sees it turned on.
        val recommendSwitchState =
            SpM.getBoolean(context, "app_info", "privacy_setting_status", true)
        personalRecommendSwitch.setChecked(recommendSwitchState)
        // setChecked runs before the listener is attached, so restoring the saved state fires no
        // tip, no report and no preference write.
        personalRecommendSwitch.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            Log.d(TAG, "onCheckedChanged: isChecked=$isChecked")
            showTip(context as PrivacySettingActivity, if (isChecked) R.string.has_open else R.string.has_closed)
            // Type 2 records the switch being turned on and type 3 it being turned off, kept apart
            // from the type 1 used for the screen-open report.
            val behaviorType = if (isChecked) 2 else 3
            StatisticsManager.getInstance().createBuilder().setEventId(122000).setActionType(behaviorType).build()
                .report(context)
            // Saved under the same file and key that are read above, so the next visit shows this
            // state.
            SpM.putBoolean(context, "app_info", "privacy_setting_status", isChecked)
            // After every toggle, VersionManager is initialised and then requestUpdate(1) is
            // called, in that order, inside the task given to ThreadUtil.execute.
            ThreadUtil.execute {
                VersionManager.getInstance().init(context)
                VersionManager.getInstance().requestUpdate(1)
            }
        }
        // Each row registered here is dispatched by id in onClick. Ids not handled there fall
        // through to the empty else branch.
        findViewById<View>(R.id.ib_back).setOnClickListener(this)
        findViewById<View>(R.id.close_personal_tips)
        findViewById<View>(R.id.privacy_item_layout).setOnClickListener(this)
        findViewById<View>(R.id.privacy_summary_layout).setOnClickListener(this)
        findViewById<View>(R.id.third_party_item_layout).setOnClickListener(this)
        findViewById<View>(R.id.permission_item_layout).setOnClickListener(this)
        findViewById<View>(R.id.permission_item_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.rl_device_permission_list).setOnClickListener(this)
        findViewById<View>(R.id.rl_persional_info_list).setOnClickListener(this)
        Log.d(TAG, "initView: ");
        findViewById<View>(R.id.rl_persional_info_review).setOnClickListener(this)
        findViewById<View>(R.id.rl_persional_info_download).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        Log.d(TAG, "onClick: $v")
        when (v.id) {
            R.id.ib_back -> finish()
            // Does the same as openWebUrl, but also passes from=privacy to the web view.
            R.id.privacy_summary_layout -> {
                val intent = Intent(context, AliWebViewActivity::class.java)
                val url =
                    if (FlavorUtil.isMainPackage()) CommonData.PRIVACY_SUMMARY_URL else CommonData.PRIVACY_SUMMARY_MAJIA_URL
                intent.putExtra("click_url", url)
                intent.putExtra("from", "privacy")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            // Unlike the other web rows, this one chooses its URL by channel rather than by
            // package flavor.
            R.id.privacy_item_layout -> {
                val intent = Intent(context, AliWebViewActivity::class.java)
                var url = CommonData.PRIVACY_URL
                val mainChannel = DAI.getMainChannel(context)
                // Main channel 17060, or main channel 17022 with sub channel 21, switches to
                // PRIVACY_17_URL. For example, 17022 with sub channel 5 keeps PRIVACY_URL.
                if (mainChannel == 17060 || (mainChannel == 17022 && DAI.getSubChannel(context) == 21)
                ) {
                    url = CommonData.PRIVACY_17_URL
                }
                intent.putExtra("click_url", url)
                intent.putExtra("from", "privacy")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.third_party_item_layout -> {
                openWebUrl(
                    CommonData.SDK_DESCRIPTION_URL,
                    CommonData.MJB_SDK_DESCRIPTION_URL
                )
            }

            R.id.permission_item_layout -> {
                startActivity(
                    Intent(
                        context,
                        SystemPermissionActivity::class.java
                    )
                )
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }

            R.id.rl_device_permission_list -> {
                openWebUrl(
                    CommonData.DEVICE_PERMISSION_URL,
                    CommonData.MJB_DEVICE_PERMISSION_URL
                )
            }

            R.id.rl_persional_info_list -> {
                openWebUrl(
                    CommonData.IN_COLLECTION_URL,
                    CommonData.MJB_IN_COLLECTION_URL
                )
            }

            // Both personal-info rows open UserInfoManagerActivity with a different title string,
            // and only after checkUserInfoUsable approves. Inside the lambda, it is the non-null
            // context.
            R.id.rl_persional_info_review -> {
                context?.let {
                    checkUserInfoUsable(it) {
                        UserInfoManagerActivity.startActivity(
                            it,
                            it.getString(R.string.persional_info_review)
                        )
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    }
                }
            }

            R.id.rl_persional_info_download -> {
                context?.let {
                    checkUserInfoUsable(it) {
                        UserInfoManagerActivity.startActivity(
                            it,
                            it.getString(R.string.persional_info_download)
                        )
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Runs task only when the account is logged in and a non-empty phone number is stored in the
     * USERINFO preferences. If the user is logged in without a number, it opens
     * UserInfoEditActivity. If the user is not logged in, it opens LoginActivity. Each of these
     * cases also shows a toast, and the task is not kept, so the user has to tap the row again
     * afterwards.
     */
    private fun checkUserInfoUsable(context: Context, task: () -> Unit) {
        val boundPhone: Boolean = AccountPrefsUtil.getInstance().isLoggedIn(context)
        Log.d(TAG, "checkUserInfoUsable: $boundPhone")
        if (boundPhone) {
            val userSp = getSharedPreferences(
                "USERINFO", Context.MODE_PRIVATE
            )
            val phoneNum =
                AccountPrefsUtil.getInstance().getString(userSp, CommonData.USER_PHONENUMBER)
            // TextUtils.isEmpty treats a null and an empty number the same way, so either one
            // leads to profile editing.
            if (!TextUtils.isEmpty(phoneNum)) {
                task()
            } else {
                startActivity(
                    Intent(
                        context, UserInfoEditActivity::class.java
                    )
                )
                ToastUtil.showToast(context, R.string.please_bound_phone_number)
            }
        } else {
            startActivity(
                Intent(
                    context, LoginActivity::class.java
                )
            )
            ToastUtil.showToast(context, R.string.login_tip)
        }
    }

    /**
     * Used by the third-party, device-permission and collection rows: the first argument is opened
     * on the main package and the second otherwise. Unlike the two privacy rows, it does not add
     * the from extra.
     */
    private fun openWebUrl(gAmount: String, mjbAmount: String) {
        val intent = Intent(context, AliWebViewActivity::class.java)
        val url = if (FlavorUtil.isMainPackage()) gAmount else mjbAmount
        intent.putExtra("click_url", url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
    }

    /**
     * The light status bar is applied on every resume, before super.onResume runs.
     */
    override fun onResume() {
        if (FlavorUtil.isLightStatusBarFlavor()) {
            setLightStatusBar(true)
        }
        super.onResume()
    }

    /**
     * The toast is created from the application context, but its custom layout is inflated with
     * the given context. The triangle pointer is hidden, so only the text from resId shows. The
     * switch listener passes this activity as the context.
     */
    fun showTip(context: Context, resId: Int) {
        val toast = Toast.makeText(context.applicationContext, resId, Toast.LENGTH_SHORT)
        val args = LayoutInflater.from(context).inflate(R.layout.layout_guide_toast, null)
        val guideText = args.findViewById<TextView>(R.id.guide_text)
        val guideTriangleView = args.findViewById<View>(R.id.guide_triangle_view)
        guideTriangleView.visibility = View.GONE
        guideText.setText(resId)
        toast.view = args
        toast.show()
    }

    /**
     * Sent as da_activity in the BI event that onCreate reports.
     */
    override fun getPageTitle(): String {
        return "隐私设置"
    }

    companion object {
        private const val TAG = "PrivacySettingActivity"
    }
}

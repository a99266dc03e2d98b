/*
 * Handles the JSON reply of a login status request and acts on its state code. State 1 stores the
 * VIP validity, level and remaining time and refreshes the session; for level 4 it also shows a
 * renewal dialog once. State 2 clears the local user and shows a forced-offline dialog, and state
 * 3 clears the local user and shows a toast. Each of these three branches turns the shared loading
 * state off. Any other state, a null parse result, or a thrown exception or error ends the call
 * with no change.
 */
package com.welrilio.wfx.ui

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import com.example.bytedancebi.BiReport
import com.example.bytedancebi.BiUtil
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.OkNetUtil
import com.google.gson.Gson
import com.galtenor.kxqp.ui.MainActivity
import com.welrilio.wfx.R
import com.welrilio.wfx.launch.CommonParamsBuilder
import com.galtenor.dualaid.common.SpM
import com.welrilio.wfx.nativehelper.NativeSpHelper
import com.galtenor.kxqp.util.StringUtil
import com.welrilio.wfx.infocenter.CommonDialog
import com.welrilio.wfx.infocenter.SessionRefresher
import com.welrilio.wfx.util.infocenter.TimeUtil
import com.galtenor.kxqp.util.ToastUtil
import model.LoginResult
import state.LoadingState

/**
 * 账号登录状态监听
 */
class LoginStatusCallback(private val preferences: SharedPreferences,
                          private val activity: Activity,
                          private val mainActivity: MainActivity
) : OkNetUtil.Callback {

    override fun onFailed(info: String) {}

    override fun onSuccess(response: String) {
        try {
            // Gson returns null for empty input, which the safe call below treats as nothing to
            // do; malformed JSON throws and is caught at the end.
            val loginResult = Gson().fromJson(response, LoginResult::class.java)
            Log.d("MainActivity", "onSuccess: " + loginResult)
            loginResult?.let {
                Log.d("MainActivity", "onAttach: " + it.state)
                // States other than 1, 2 or 3 fall through with no action.
                when (it.state) {
                    // 在线
                    1 -> {
                        SpM.putString(activity, "alipay", "vip_validity_time", it.validityTime)
                        val vipLevel = it.vipType
                        NativeSpHelper.getInstance().setVipLevel(activity, vipLevel)
                        // A validity time of zero or below takes the else branch and reports a VIP
                        // time of 0.
                        val validityTime = StringUtil.toInt(it.validityTime)
                        if (validityTime > 0) {
                            val expireTimeSec = StringUtil.toInt(it.expireTime)
                            // Multiplying by 1000L widens to Long first: an expiry of 3,000,000
                            // seconds gives 3,000,000,000 ms, which an Int product would overflow
                            // past 2,147,483,647.
                            val plannedMills = expireTimeSec * 1000L
                            val remainingSec = TimeUtil.calcRemaining(validityTime * 1000L, plannedMills)
                            BiUtil.setVipTime(remainingSec)
                        } else {
                            BiUtil.setVipTime(0)
                        }
                        SessionRefresher.refresh()
                        val prefix = NativeSpHelper.getInstance().getUserPrefix(activity)
                        // Level 4 sets the expiration flag and shows the renewal dialog; the other
                        // levels only decide whether the stored flag is reset.
                        if (vipLevel == 4) {
                            val expiredFlag = preferences.getInt(prefix + "HASEXPIRATION", 0)
                            Log.d("MainActivity", "onAttach: time=$expiredFlag")
                            // The flag is keyed by the user prefix and defaults to 0; a value of 2
                            // means the dialog was already shown for this user, so it appears once
                            // until the flag is reset.
                            if (expiredFlag != 2) {
                                NativeSpHelper.getInstance().setExpirationFlag(activity, true)
                                LoadingState.instance.setLoading(false)
                                // The tag is read once so the dialog listener and both report keys
                                // name the same screen.
                                val tag = mainActivity.currentTag
                                CommonDialog.DialogBuilder()
                                        .setMessage(mainActivity.getString(R.string.vip_has_due_time))
                                        .setNegativeText(mainActivity.getString(R.string.not_care))
                                        .setPositiveText(mainActivity.getString(R.string.to_pay))
                                        .setListener(ExpiredDialogListener(tag, activity, mainActivity))
                                        .build(mainActivity.mContext).let {
                                            DialogUtil.show(it)
                                        }
                                BiReport.getInstance()
                                        .putKey("da_activity", tag)
                                        .putKey("da_dialog", tag + "-会员过期续费弹窗")
                                        .apply("da_dialog_exposure")
                                // Written after the dialog and the report so that the next state-1
                                // reply for this user skips them.
                                preferences.edit().putInt(prefix + "HASEXPIRATION", 2).apply()
                            }
                        } else {
                            // Any level above 1 except 4 resets the flag to 0 in the USERINFO
                            // preferences so the renewal dialog can show again after a later
                            // level-4 reply; levels 1 and below leave it unchanged.
                            if (vipLevel > 1) {
                                //清除过期标记
                                activity.getSharedPreferences("USERINFO", 0)
                                        .edit().putInt(NativeSpHelper.getInstance().getUserPrefix(activity) + "HASEXPIRATION", 0).apply()
                            }
                        }
                    }
                // 在其它地方登录
                    2 -> {
                        // OFFLINE_NOTICE is true while the local user is cleared and the dialog is
                        // built and shown, and is set back to false once DialogUtil.show returns.
                        preferences.edit().putBoolean("OFFLINE_NOTICE", true).apply()
                        CommonParamsBuilder.getInstance().clearLocalUser(preferences, activity)
                        LoadingState.instance.setLoading(false)
                        Log.d("MainActivity", "onAttach: requestDialog")
                        CommonDialog.DialogBuilder()
                                .setMessage(mainActivity.getString(R.string.force_off_line))
                                .setNegativeText(mainActivity.getString(R.string.dialog_cancel))
                                .setPositiveText(mainActivity.getString(R.string.user_login))
                                .setListener(OfflineDialogListener(activity)).build(mainActivity.mContext)
                                .let {
                                    DialogUtil.show(it)
                                }
                        preferences.edit().putBoolean("OFFLINE_NOTICE", false).apply()
                    }
                // 未查到该账号登录的信息
                    3 -> {
                        Log.d("MainActivity", "未查到该账号登录的信息")
                        // Resets USER_V001 to 0 before clearing the local user; unlike state 2,
                        // the user is told with a toast rather than a dialog.
                        NativeSpHelper.getInstance().putInt(preferences, "USER_V001", 0)
                        kotlin.run { CommonParamsBuilder.getInstance().clearLocalUser(preferences, activity) }
                        LoadingState.instance.setLoading(false)
                        ToastUtil.show(activity, R.string.can_not_find_current_useing_account)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions and errors are both caught and only printed, so nothing thrown while
            // parsing or showing dialogs leaves this callback.
            e.printStackTrace()
        } catch (er: Error) {
            er.printStackTrace()
        }
    }
}

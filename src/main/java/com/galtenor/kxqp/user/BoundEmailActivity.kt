/*
 * Lets the user bind an email address to the account, or unbind the bound one, with each change
 * confirmed by a code the server sends to that address. onCreate picks a screen mode from the
 * stored address, updateForState lays out the views and re-tags the buttons, and onClick acts on
 * those integer tags. A code request stores the returned code and its time in a preferences file
 * keyed by address, and the confirm branches compare the typed code against that entry before
 * submitEmailBinding posts the change. One Handler runs the 60-second resend countdown and shows
 * the server-error toast.
 */
package com.galtenor.kxqp.user

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.galtenor.kxqp.util.LogUtil
import com.galtenor.dualaid.util.enc.AES
import com.galtenor.dualaid.uuu.AccountPrefsUtil
import com.galtenor.kxqp.ui.BaseActivity
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.OkNetUtil
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.util.resource.ResourceUtil
import com.welrilio.wfx.R
import com.welrilio.wfx.launch.CommonParamsBuilder

import org.json.JSONException
import org.json.JSONObject

/**
 * Every clickable view carries an Int tag, and onClick acts on the tag rather than the view id, so
 * one button can change its action as the mode changes.
 */
class BoundEmailActivity : BaseActivity(), View.OnClickListener {
    companion object {
        // 校验邮箱格式
        private fun isValidEmail(email: String): Boolean {
            // Checks the address with MatchUtil.matches against the given pattern; in onClick, tag
            // 6 only requests a code when this returns true.
            return MatchUtil.matches(email, "")
        }
    }

    private val TAG = "BoundEmailActivity"

    /**
     * Current screen mode (1 unbound, 2 bound, 3 verifying for unbind), written only by
     * updateForState.
     */
    private var state: Int = 0

    private lateinit var context: Context
    private lateinit var top: RelativeLayout
    private lateinit var iv_back: ImageView
    private lateinit var tv_title: TextView
    private lateinit var tv_note: TextView
    private lateinit var rl_input_email: RelativeLayout
    private lateinit var et_input_email: EditText
    private lateinit var iv_clear: ImageView
    private lateinit var tv_cur_email: TextView
    private lateinit var ll_input_identify_code: LinearLayout
    private lateinit var et_input_identify_code: EditText
    private lateinit var tv_get_identify_code: TextView
    private lateinit var tv_time_down: TextView
    private lateinit var tv_code_wrong: TextView
    private lateinit var tv_hint: TextView
    private lateinit var tv_sure: TextView

    private lateinit var userInfoPrefs: SharedPreferences
    private lateinit var identifyCodePrefs: SharedPreferences
    /**
     * Address the stored code belongs to: the bound address loaded in onCreate, or in mode 1 the
     * last address a code was requested for; the verification keys are built from it.
     */
    private var currentEmail: String? = null
    /**
     * Last code returned by the server; the check in onClick reads the stored preferences copy
     * instead.
     */
    private var identifyCode: String? = null

    /**
     * Seconds left before the get-code button is shown again; reset to 60 each time a countdown
     * starts.
     */
    private var timeDown = 60
    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * update views there. Message 1 is one countdown tick and message 2 shows the server-error
     * toast.
     */
    private val timerHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                1 -> {
                    if (timeDown > 0) {
                        // Shows the value before decrementing, so a countdown started at 60 shows
                        // 60 down to 1; the tick after 1 reaches the else branch and restores the
                        // button.
                        tv_time_down.setText("${timeDown}")
                        timeDown--
                        removeMessages(1)
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        tv_get_identify_code.visibility = View.VISIBLE
                        tv_time_down.visibility = View.GONE
                    }
                }
                2 -> {
                    // Network callbacks post message 2 here instead of toasting directly, so every
                    // server-error path uses this one toast.
                    ToastUtil.showToast(context, R.string.server_exception)
                }
            }
        }
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.tl1)
        initViews()

        // Same preferences file used by CommonParamsBuilder for request parameters and by
        // AccountPrefsUtil for the bound address.
        userInfoPrefs = getSharedPreferences("USERINFO",Context.MODE_PRIVATE)
        currentEmail   = AccountPrefsUtil.getInstance().getString(userInfoPrefs, CommonData.USER_EMAIL)

        // Holds entries MSG_CODE_<address> and MSG_TIME_<address>, written when a code arrives and
        // read when the user confirms.
        identifyCodePrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)

        // An empty or null stored address opens the bind screen (1); otherwise the bound screen
        // (2).
        var state = if (TextUtils.isEmpty(currentEmail)) 1 else 2
        // Must run after initViews, because it sets the Int tag on tv_sure that onClick casts;
        // without it tv_sure has no tag.
        updateForState(state)
    }

    private fun initViews() {
        top = findViewById(com.qq.e.R.id.top)
        iv_back = findViewById(R.id.iv_back)
        tv_title = findViewById(com.qq.e.R.id.title)
        tv_note = findViewById(R.id.tv_note)
        rl_input_email = findViewById(R.id.rl_input_email)
        et_input_email = findViewById(R.id.et_input_email)
        iv_clear = findViewById(R.id.iv_clear)
        tv_cur_email = findViewById(R.id.tv_cur_email)
        ll_input_identify_code = findViewById(R.id.ll_input_identify_code)
        et_input_identify_code = findViewById(R.id.et_input_identify_code)
        tv_get_identify_code = findViewById(R.id.tv_get_identify_code)
        tv_time_down = findViewById(R.id.tv_time_down)
        tv_code_wrong = findViewById(R.id.tv_code_wrong)
        tv_hint = findViewById(R.id.tv_hint)
        tv_sure = findViewById(R.id.tv_sure)

        iv_back.setOnClickListener(this)
        // Tag 1 always means close the screen, and tag 2 always means clear the email field; these
        // two tags never change.
        iv_back.setTag(1)
        iv_clear.setOnClickListener(this)
        iv_clear.setTag(2)
        tv_get_identify_code.setOnClickListener(this)
        // Starting tag 6 means request a bind code. updateForState switches it to 5 in unbind
        // verification.
        tv_get_identify_code.setTag(6)
        tv_sure.setOnClickListener(this)

        et_input_identify_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Emptying the code field hides the wrong-code mark. Typing does not hide it; only
                // a new check does.
                if (s?.length == 0) {
                    tv_code_wrong.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * 1 未绑定
     * 2 已绑定
     * 3 验证身份
     */
    private fun updateForState(state: Int) {
        // Each branch sets the visibility of every view it depends on, so switching modes in any
        // order leaves no view from the previous mode showing.
        this.state = state
        when(state) {
            1 -> {
                tv_note.visibility = View.VISIBLE
                tv_note.setText(R.string.bound_note)
                rl_input_email.visibility = View.VISIBLE
                tv_cur_email.visibility = View.GONE
                ll_input_identify_code.visibility = View.VISIBLE
                // Sets the code button back to requesting a bind code.
                tv_get_identify_code.tag = 6
                tv_hint.visibility = View.GONE
                tv_sure.setText(R.string.bound_email)
                // Tag 3 makes the confirm button run the bind check.
                tv_sure.tag = 3
            }
            2 -> {
                tv_note.visibility = View.VISIBLE
                tv_note.setText(R.string.email_bound)
                rl_input_email.visibility = View.GONE
                ll_input_identify_code.visibility = View.GONE

                tv_cur_email.visibility = View.VISIBLE
                // Moves the shown address up by 15 dp; mode 3 resets it to 0 so the shift does not
                // carry over.
                tv_cur_email.translationY = ResourceUtil.dip2px(context, -15f).toFloat()
                if (TextUtils.isEmpty(currentEmail)) {
                    currentEmail = AccountPrefsUtil.getInstance().getString(userInfoPrefs, CommonData.USER_EMAIL)
                }
                // Needs a non-null address: mode 2 is chosen only when one is stored, and the
                // reload above fetches it again if the field was cleared.
                tv_cur_email.setText(maskEmail(currentEmail!!))
                tv_hint.visibility = View.VISIBLE
                tv_sure.setText(R.string.relieve_bound)
                tv_sure.tag = 5
            }
            3 -> {
                tv_note.visibility = View.GONE
                rl_input_email.visibility = View.GONE
                tv_cur_email.visibility = View.VISIBLE
                tv_cur_email.translationY = 0f
                if (TextUtils.isEmpty(currentEmail)) {
                    currentEmail = AccountPrefsUtil.getInstance().getString(userInfoPrefs, CommonData.USER_EMAIL)
                }
                tv_cur_email.setText(maskEmail(currentEmail!!))
                ll_input_identify_code.visibility = View.VISIBLE
                // With tag 5, the code button reopens the unbind dialog, which sends a new code
                // and restarts the countdown.
                tv_get_identify_code.tag = 5
                tv_hint.visibility = View.GONE
                // Tag 4 makes the confirm button run the unbind check against the code sent to the
                // bound address.
                tv_sure.tag = 4
            }
        }
    }

    override fun onClick(v: View) {
        // Every clickable view must carry an Int tag, because this cast throws on a missing tag.
        var tag:Int = v.getTag() as Int
        when(tag) {
            1 -> {
                hideKeyboard(v)
                finish()
            }

            2 -> {
                // Only the email text is cleared; the code field and any stored code are kept.
                et_input_email.setText("")
            }

            3 -> {
                //绑定邮箱
                var email = et_input_email.text.toString()
                var identifyCode = et_input_identify_code.text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast(context, R.string.email_cant_null)
                    return
                }
                if (TextUtils.isEmpty(identifyCode)) {
                    ToastUtil.showToast(context, R.string.identify_cant_null)
                    return
                }

                //验证验证码
                val cacheIndentifyCode  = identifyCodePrefs.getString("MSG_CODE_$currentEmail", "")
                // A missing time reads as 0, which the expiry test below treats as not expired.
                val cacheTime = identifyCodePrefs.getLong("MSG_TIME_$currentEmail", 0L)
                var deltaTime = System.currentTimeMillis() - cacheTime
                // Expiry uses whole minutes: a code stored 31 minutes ago gives 1,860,000 / 60000
                // = 31 > 30 and is expired, while 30 minutes 59 seconds gives 30 and is still
                // accepted.
                if (Math.abs((deltaTime / 60000).toInt()) > 30 && cacheTime != 0L) {
                    //验证码过期
                    ToastUtil.showToast(context, R.string.user_get_code_has_died)
                    tv_code_wrong.visibility = View.VISIBLE
                } else {
                    // The typed address must equal the one the code was requested for, so editing
                    // the field after requesting a code fails the check even with the right code.
                    if (TextUtils.equals(email, currentEmail) && TextUtils.equals(identifyCode, cacheIndentifyCode)) {
                        //开始绑定
                        tv_code_wrong.visibility = View.INVISIBLE
                        // Sends currentEmail, which the equality check just proved equal to the
                        // typed address.
                        submitEmailBinding(currentEmail)
                    } else {
                        tv_code_wrong.visibility = View.VISIBLE
                    }
                }
            }

            4 -> {
                //解绑邮箱
                var identifyCode = et_input_identify_code.text.toString()
                if (TextUtils.isEmpty(identifyCode)) {
                    ToastUtil.showToast(context, R.string.identify_cant_null)
                    return
                }
                //验证验证码
                val cacheIndentifyCode  = identifyCodePrefs.getString("MSG_CODE_$currentEmail", "")
                val cacheTime = identifyCodePrefs.getLong("MSG_TIME_$currentEmail", 0L)
                var deltaTime = System.currentTimeMillis() - cacheTime
                if (Math.abs((deltaTime / 60000).toInt()) > 30 && cacheTime != 0L) {
                    //验证码过期
                    ToastUtil.showToast(context, R.string.user_get_code_has_died)
                    tv_code_wrong.visibility = View.VISIBLE
                } else {
                    // Only the code is compared, since the address was set to the bound one when
                    // the screen loaded and is not editable in this mode.
                    if (TextUtils.equals(identifyCode, cacheIndentifyCode)) {
                        //开始解绑
                        tv_code_wrong.visibility = View.INVISIBLE
                        // An empty address tells submitEmailBinding to unbind. On success, that
                        // empty value is also what gets stored as the user email.
                        submitEmailBinding("")
                    } else {
                        tv_code_wrong.visibility = View.VISIBLE
                    }
                }
            }

            5 -> {
                // The dialog, not this tap, moves the screen into verification mode and sends the
                // code.
                showUnboundDialog(context)
            }

            6 -> {
                var input = et_input_email.text.toString()
                Log.d(TAG, "onClick: input:$input");
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showToast(context, R.string.email_cant_null)
                    return
                }
                if (isValidEmail(input)) {
                    //发送验证码到邮箱
                    currentEmail = input;
                    // The countdown starts at once, without waiting for the reply; a failed
                    // request still locks the button for 60 seconds.
                    checkAndSendIdentifyCode(input)
                    //timer count down
                    tv_get_identify_code.visibility = View.GONE
                    tv_time_down.visibility = View.VISIBLE
                    timeDown = 60
                    timerHandler.removeMessages(1)
                    // Removing pending ticks first keeps repeated taps from running two countdowns
                    // at double speed.
                    timerHandler.sendEmptyMessage(1)
                } else {
                    ToastUtil.showToast(context, R.string.email_format_wrong)
                }
            }

            else -> {

            }
        }
    }

    /**
     * Requests a code for an address with no server-side check. It is used for the unbind flow,
     * where the address is already bound.
     */
    private fun sendIdentifyCode(email: String?) {
        try {
            // The request body starts from the shared common parameters, adds the address, and is
            // sent AES-encrypted as one string.
            val toServer: JSONObject = JSONObject(CommonParamsBuilder.getInstance().build(userInfoPrefs, context))
            toServer.put("email", email)
            LogUtil.log(TAG,"sendIdentifyCode: $toServer")
            val afterEncoder: String = AES.encrypt(toServer.toString())
            LogUtil.log(TAG,"sendIdentifyCode: $afterEncoder")

            val url = StringBuilder(CommonData.EMAIL_IDENTIFY_URL);
            url.append("?")
            // Every request in this class appends the same supportType query parameter to its
            // endpoint.
            url.append("supportType=202207")
            LogUtil.log(TAG,"sendIdentifyCode: $url")
            OkNetUtil.getInstance().post(url.toString(), afterEncoder, object: OkNetUtil.Callback {
                override fun onSuccess(response: String) {
                    Log.d(TAG, "onSuccess: $response")
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // Replies to code requests are AES-decrypted with CommonData.AESKey
                            // before JSON parsing; a parse failure falls into the catch below and
                            // shows the server-error toast.
                            var decodeInfo = AES.decrypt(response, CommonData.AESKey)
                            var infoJson = JSONObject(decodeInfo)
                            // A missing success field reads as 0 and takes the else branch to the
                            // server-error toast.
                            var code = infoJson.optInt("success")
                            when (code) {
                                1 -> {
                                    identifyCode = infoJson.optString("code")
                                    if (!TextUtils.isEmpty(identifyCode)) {
                                        // Both the code and its time are written under the
                                        // requested address; a new request for the same address
                                        // overwrites the older code and restarts its 30-minute
                                        // window.
                                        identifyCodePrefs.edit().putString("MSG_CODE_$email", identifyCode).apply()
                                        identifyCodePrefs.edit().putLong("MSG_TIME_$email", System.currentTimeMillis()).apply()
                                    } else {
                                        Log.d(TAG, "code is empty")
                                    }
                                }

                                2 -> {
                                    ToastUtil.showToast(context, R.string.user_get_code_reach_limit)
                                }

                                else -> {
                                    // Routed through message 2 so this path shows the same
                                    // server-error toast as the other failures.
                                    timerHandler.removeMessages(2)
                                    timerHandler.sendEmptyMessage(2)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            timerHandler.removeMessages(2)
                            timerHandler.sendEmptyMessage(2)
                        }
                    } else {
                        // An empty reply gets its own failure toast instead of the server-error
                        // one.
                        ToastUtil.showToast(context, R.string.user_get_indentify_code_failed)
                        Log.d(TAG, "response is null")
                    }
                }

                override fun onFailed(info: String) {
                    Log.d(TAG, "onFailed: $info")
                    timerHandler.removeMessages(2)
                    timerHandler.sendEmptyMessage(2)
                }
            })
        } catch (e2: java.lang.Exception) {
            // Errors while building or encrypting the request are only printed; no toast is shown
            // and the countdown already started keeps running.
            e2.printStackTrace()
        }
    }


    /**
     * Same request as sendIdentifyCode plus check=1, asking the server to check the address first.
     * Success value 3 shows the server's own message, such as a refusal of that address.
     */
    private fun checkAndSendIdentifyCode(email: String) {
        try {
            val toServer: JSONObject = JSONObject(CommonParamsBuilder.getInstance().build(userInfoPrefs, context))
            toServer.put("email", email)
            // This flag is the only field in the request body that differs from sendIdentifyCode.
            toServer.put("check", "1")
            LogUtil.log(TAG,"checkAndSendIdentifyCode: $toServer")
            val afterEncoder: String = AES.encrypt(toServer.toString())
            LogUtil.log(TAG,"checkAndSendIdentifyCode: $afterEncoder")

            val url = StringBuilder(CommonData.EMAIL_IDENTIFY_URL);
            url.append("?")
            url.append("supportType=202207")
            LogUtil.log(TAG,"checkAndSendIdentifyCode: $url")
            OkNetUtil.getInstance().post(url.toString(), afterEncoder, object: OkNetUtil.Callback {
                override fun onSuccess(response: String) {
                    Log.d(TAG, "onSuccess: $response")
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            var decodeInfo = AES.decrypt(response, CommonData.AESKey)
                            var infoJson = JSONObject(decodeInfo)
                            var code = infoJson.optInt("success")
                            when (code) {
                                1 -> {
                                    identifyCode = infoJson.optString("code")
                                    if (!TextUtils.isEmpty(identifyCode)) {
                                        Log.d(TAG, "code received")
                                        identifyCodePrefs.edit().putString("MSG_CODE_$email", identifyCode).apply()
                                        identifyCodePrefs.edit().putLong("MSG_TIME_$email", System.currentTimeMillis()).apply()
                                    } else {
                                        Log.d(TAG, "code is empty")
                                    }
                                }

                                2 -> {
                                    ToastUtil.showToast(context, R.string.user_get_code_reach_limit)
                                }

                                3 -> {
                                    // Shows whatever text the server returns; if it has no msg
                                    // field, optString gives an empty toast.
                                    ToastUtil.showToastText(context, infoJson.optString("msg"))
                                }

                                else -> {
                                    timerHandler.removeMessages(2)
                                    timerHandler.sendEmptyMessage(2)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            timerHandler.removeMessages(2)
                            timerHandler.sendEmptyMessage(2)
                        }
                    } else {
                        ToastUtil.showToast(context, R.string.user_get_indentify_code_failed)
                        Log.d(TAG, "response is null")
                    }
                }

                override fun onFailed(info: String) {
                    Log.d(TAG, "onFailed: $info")
                    timerHandler.removeMessages(2)
                    timerHandler.sendEmptyMessage(2)
                }
            })
        } catch (e2: java.lang.Exception) {
            e2.printStackTrace()
        }
    }

    /**
     * For a separator index greater than 2, keeps the first two characters, adds ***, then keeps
     * everything from one character before the separator. For example, an index of 5 yields chars
     * 0–1 + *** + chars from 4 on. An index of 2 or less returns the address unchanged.
     */
    private fun maskEmail(email: String): String {
        val atIndex = email.indexOf("")
        return if (atIndex > 2) {
            val prefix = email.substring(0, 2)
            val suffix = email.substring(atIndex - 1)
            "$prefix***$suffix"
        } else {
            email
        }
    }

    /**
     * 0 失败；
     * 1 成功；
     * 2 显示服务端返回的信息；
     * 其他 服务异常
     */
    private fun submitEmailBinding(email: String?) {
        try {
            // One endpoint serves both directions: a non-empty address binds it, and an empty one
            // unbinds.
            val toServer: JSONObject = JSONObject(CommonParamsBuilder.getInstance().build(userInfoPrefs, context))
            toServer.put("", "email")
            toServer.put("data", email)
            LogUtil.log(TAG,"toServer: $toServer")
            val afterEncoder: String = AES.encrypt(toServer.toString())
            LogUtil.log(TAG,"toServer: $afterEncoder")

            val url = StringBuilder(CommonData.BIND_EMAIL_PHONE_URL);
            url.append("?")
            url.append("supportType=202207")
            LogUtil.log(TAG,"toServer: $url")
            OkNetUtil.getInstance().post(url.toString(), afterEncoder, object: OkNetUtil.Callback {
                override fun onSuccess(response: String) {
                    Log.d(TAG, "onSuccess: $response")
                    //解绑和绑定，都执行这个统一的接口
                    try {
                        // Unlike the code requests, this reply is parsed as plain JSON without AES
                        // decryption, and its status is read from code rather than success.
                        var infoJson = JSONObject(response)
                        var code = infoJson.optInt("code")
                        when (code) {
                            1 -> {
                                if (TextUtils.isEmpty(email)) {
                                    ToastUtil.showToast(context, R.string.msg_unbound_success)
                                } else {
                                    ToastUtil.showToast(context, R.string.msg_bound_success)
                                }
                                // The stored address becomes the submitted value, so after an
                                // unbind it is empty and the next visit opens the bind screen.
                                AccountPrefsUtil.getInstance().putString(userInfoPrefs, CommonData.USER_EMAIL, email);
                                // Closes the screen only on success; every other outcome leaves
                                // the user on it to retry.
                                finish();
                            }

                            2 -> {
                                ToastUtil.showToastText(context, infoJson.optString("msg"))
                            }

                            0 -> {
                                ToastUtil.showToast(context, R.string.msg_bound_fail)
                            }
                            else -> {
                                // Covers unknown status values, including a missing code field,
                                // since optInt reads that as 0 only when present and non-numeric
                                // handling defaults elsewhere.
                                timerHandler.removeMessages(2)
                                timerHandler.sendEmptyMessage(2)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        timerHandler.removeMessages(2)
                        timerHandler.sendEmptyMessage(2)
                    }
                }

                override fun onFailed(info: String) {
                    Log.d(TAG, "onFailed: $info")
                    timerHandler.removeMessages(2)
                    timerHandler.sendEmptyMessage(2)
                }
            })
        } catch (e2: java.lang.Exception) {
            // Request-building errors are only printed, so a tap that fails here gives no visible
            // response.
            e2.printStackTrace()
        }
    }

    /**
     * Confirms the user's intent before an unbind. The left button only dismisses; the right one
     * starts verification.
     */
    private fun showUnboundDialog(context:Context) {
        val content = context.getString(R.string.dialog_unbound)
        val leftStr = context.getString(R.string.exit_dialog_no)
        val rightStr = context.getString(R.string.relieve_bound)
        val dialog: Dialog = DialogUtil.createDialog(context, content, false, leftStr, rightStr, object : DialogUtil.OnDialogClickListener {
            override fun onClickLeft(dialog: Dialog) {
                dialog.dismiss();
            }

            override fun onClickRight(dialog: Dialog) {
                dialog.dismiss();
                //解绑的第一步
                //这时候获取验证码按钮的 tag是5，确定按钮tag为4
                updateForState(3)
                //发送解绑的验证码到当前所绑定的邮箱
                sendIdentifyCode(currentEmail)
                // Starts the same 60-second countdown as the bind flow, with the resend button
                // hidden until it ends.
                tv_get_identify_code.visibility = View.GONE
                tv_time_down.visibility = View.VISIBLE
                timeDown = 60
                timerHandler.removeMessages(1)
                timerHandler.sendEmptyMessage(1)
            }

        });
        // Tapping outside dismisses the dialog the same way as the left button, leaving the mode
        // unchanged.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    protected fun hideKeyboard(view: View?) {
        // A null view is ignored; otherwise the keyboard is hidden for that view's window before
        // the screen closes.
        view ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

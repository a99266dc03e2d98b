/*
 * Lets a user replace the bound phone number after proving access to the bound email. onCreate
 * reads both from the intent, and initViews gives each clickable view an integer tag that onClick
 * switches on. Requesting a code posts an encrypted request, and the code the server returns is
 * stored in SharedPreferences with its send time, keyed by the email, for the next step to compare
 * with the typed code. A match switches the screen to phone entry and re-tags the same button, so
 * the following tap validates the number, asks for confirmation and calls submitNewPhone, which
 * saves the number and broadcasts a login switch on success.
 */
package com.welrilio.wfx.launch;

import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ToastUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ModifyPhoneNumber";
    /**
     * Set to the activity itself in onCreate; the network callbacks and the handler use it for
     * toasts, strings and preferences.
     */
    private Context context;

    private ImageView backImage;
    private TextView noteText;
    private TextView emailText;
    private LinearLayout inputLayout;
    private EditText codeInput;
    private TextView getCodeText;
    private TextView countDownText;
    private TextView codeWrongText;
    private RelativeLayout phoneInputLayout;
    private EditText phoneInput;
    private ImageView clearImage;
    private TextView sureText;
    private TextView noticeText;

    /**
     * Bound number from the intent; it seeds the common request parameters and is sent as the
     * original number when submitting.
     */
    private String phone;
    private String email;

    /**
     * Holds, per email, the last code the server returned and the time it was stored; the verify
     * step reads both back.
     */
    private SharedPreferences sharedPreferences;

    private String identifyCode;
    /**
     * Seconds left before a new code can be requested; reset to 60 on each request.
     */
    private int countDown = 60;
    /**
     * Message 1 drives the resend countdown, and message 2 shows the server-error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 倒计时
                    // Each tick shows the current value and then decrements, so a start of 60
                    // shows 60s down to 1s and the next tick, at 0, brings back the get-code
                    // button.
                    if (countDown > 0) {
                        countDownText.setText(countDown + "s后重发");
                        countDown--;
                        // Clearing pending ticks first keeps a single tick chain alive, so the
                        // countdown never runs faster than once a second.
                        removeMessages(1);
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        getCodeText.setVisibility(View.VISIBLE);
                        countDownText.setVisibility(View.GONE);
                    }
                    break;
                // Senders remove any queued message 2 first, so bursts of failures give one toast.
                case 2: // 服务器异常
                    ToastUtil.showToast(context, StringResUtil.getString(context, R.string.server_exception));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_change_num);

        // 获取已绑定的手机号
        phone = getIntent().getStringExtra("phone");
        // 获取已绑定的邮箱
        email = getIntent().getStringExtra("email");

        sharedPreferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", MODE_PRIVATE);
        // With neither account there is nothing to verify against, and returning skips initViews.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewByName(context, "iv_back");
        noteText = (TextView) findViewByName(context, "tv_note");
        emailText = (TextView) findViewByName(context, "tv_email");
        inputLayout = (LinearLayout) findViewByName(context, "ll_input_identify_code");
        codeInput = (EditText) findViewByName(context, "et_input_identify_code");
        getCodeText = (TextView) findViewByName(context, "tv_get_identify_code");
        countDownText = (TextView) findViewByName(context, "tv_time_down");
        codeWrongText = (TextView) findViewByName(context, "tv_code_wrong");
        phoneInputLayout = (RelativeLayout) findViewByName(context, "rl_input_phone_num");
        phoneInput = (EditText) findViewByName(context, "et_input_phone_num");
        clearImage = (ImageView) findViewByName(context, "iv_clear");
        sureText = (TextView) findViewByName(context, "tv_sure");
        noticeText = (TextView) findViewByName(context, "tv_notice");

        backImage.setOnClickListener(this);
        // The tags 1 to 4 set here are what onClick switches on; tag 5 is assigned later to the
        // same confirm button.
        backImage.setTag(1);
        emailText.setText(maskEmail(email));
        inputLayout.setVisibility(View.VISIBLE);
        getCodeText.setOnClickListener(this);
        getCodeText.setTag(3);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the code field hides the wrong-code hint, which stays invisible rather
                // than gone so the layout does not shift.
                if (s.length() == 0) {
                    codeWrongText.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearImage.setOnClickListener(this);
        clearImage.setTag(2);
        sureText.setOnClickListener(this);
        sureText.setTag(4);
    }

    // 通过id名称获取View
    private View findViewByName(Context context, String idName) {
        return findViewById(ResourceUtil.getId(context, idName));
    }

    @Override
    public void onClick(View view) {
        // The cast unboxes the tag, so every view registered with this listener must carry an
        // Integer tag.
        int tag = (int) view.getTag();
        switch (tag) {
            case 1: // 返回
                finish();
                break;
            case 2: // 清除数据
                phoneInput.setText("");
                break;
            case 3: // 发送验证码
                // The countdown below starts whether or not the request succeeds, because the
                // request runs asynchronously and its result is not awaited.
                sendIdentifyCode(email);
                countDown = 60;
                getCodeText.setVisibility(View.GONE);
                countDownText.setVisibility(View.VISIBLE);
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                break;
            case 4: // 下一步
                String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(context, StringResUtil.getString(context, R.string.identify_cant_null));
                } else {
                    // Stored values are keyed by the email, matching the keys written in
                    // sendIdentifyCode; with nothing stored they default to an empty code and time
                    // 0.
                    String currentCode = sharedPreferences.getString("MSG_CODE_" + email, "");
                    long lastCodeTime = sharedPreferences.getLong("MSG_TIME_" + email,0);
                    // Whole minutes since the code was stored, rounded down; for example 1,860,000
                    // ms gives 31, which counts as expired, while 1,800,000 ms gives 30, which
                    // does not.
                    int minute = Math.abs((int)((System.currentTimeMillis() - lastCodeTime) / (1000 * 60)));
                    // Time 0 means no code was stored, so the expiry check is skipped and the
                    // empty stored code cannot equal the non-empty input.
                    if (minute > 30 && lastCodeTime != 0) {
                        String errorStr = StringResUtil.getString(this.context, R.string.user_get_code_has_died);
                        ToastUtil.showToast(this.context, errorStr);
                        codeWrongText.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (TextUtils.equals(code, currentCode)) {
                        noteText.setText(StringResUtil.getString(context, R.string.input_new_phone));
                        emailText.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.GONE);
                        phoneInputLayout.setVisibility(View.VISIBLE);
                        sureText.setText(StringResUtil.getString(context, R.string.sure));
                        // Re-tagging moves this button from the verify step to the confirm step
                        // without adding another listener.
                        sureText.setTag(5);
                        noticeText.setVisibility(View.VISIBLE);
                    } else {
                        codeWrongText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 5: // 确认
                String newPhone = phoneInput.getText().toString();
                // Only a number that passes the account utility's check reaches the confirmation
                // dialog.
                if (UserAccountUtil.getInstance().isValidPhone(newPhone)) {
                    showConfirmDialog(context, newPhone);
                } else {
                    ToastUtil.showToast(context, StringResUtil.getString(context, R.string.user_input_legal_account_phone_number));
                }
                break;
            default:
                break;
        }
    }

    private void sendIdentifyCode(final String account) {
        try {
            // Common parameters are built from the bound phone, then the email the code goes to is
            // added before the body is encrypted.
            JSONObject jsonObject = CommonParamsBuilder.getInstance()
                .build(context, phone, -1);
            jsonObject.put("email", account);
            LogUtil.d(TAG, "sendIdentifyCode: " + jsonObject.toString());
            String encrypt = EncryptUtil.encrypt(jsonObject.toString());
            LogUtil.d(TAG, "sendIdentifyCode: " + encrypt);
            StringBuilder url = new StringBuilder(CommonData.EMAIL_IDENTIFY_URL);
            url.append("?").append("supportType=202207");
            LogUtil.d(TAG, "sendIdentifyCode: " + url.toString());
            OkNetUtil.getInstance().post(url.toString(), encrypt, new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "onSuccess: " + response);
                    // An empty response shows a failure toast directly instead of the generic
                    // server-error message.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // Responses are decrypted with the shared AES key before the JSON is
                            // parsed.
                            String decrypt = EncryptUtil.decrypt(response, CommonData.AESKey);
                            JSONObject jsonObject = new JSONObject(decrypt);
                            // In "success", 1 means a code was issued, 2 means the request limit
                            // was reached, and any other value is treated as a server error.
                            int code = jsonObject.optInt("success");
                            if (code == 1) {
                                identifyCode = jsonObject.optString("code");
                                if (!TextUtils.isEmpty(identifyCode)) {
                                    // The code and its timestamp are written in two separate
                                    // edits, both keyed by the account, which is the email passed
                                    // in by onClick.
                                    sharedPreferences.edit().putString("MSG_CODE_" + account, identifyCode).apply();
                                    sharedPreferences.edit().putLong("MSG_TIME_" + account, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d(TAG, "code is empty");
                                }
                            } else if (code == 2) {
                                ToastUtil.showToast(context, StringResUtil.getString(context, R.string.user_get_code_reach_limit));
                            } else {
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        String errorStr = StringResUtil.getString(context, R.string.user_get_indentify_code_failed);
                        ToastUtil.showToast(context, errorStr);
                        Log.d(TAG, "response is null");
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    Log.d(TAG, "onFailed: " + errorMsg);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            // Errors while building or encrypting the request are only printed, so no toast
            // appears, though the countdown started by onClick keeps running.
            e.printStackTrace();
        }
    }

    private void submitNewPhone(String oldPhone, final String newPhone) {
        try {
            // The body carries "bz" set to phone, the new number as "data" and the bound number as
            // "originPhone".
            JSONObject jsonObject = CommonParamsBuilder.getInstance().build(context, phone, -1);
            jsonObject.put("bz", "phone");
            jsonObject.put("data", newPhone);
            jsonObject.put("originPhone", oldPhone);
            LogUtil.d(TAG, "toServer: " + jsonObject.toString());
            String encrypt = EncryptUtil.encrypt(jsonObject.toString());
            LogUtil.d(TAG, "toServer: " + encrypt);
            // The loading dialog is shown before posting, and both callbacks dismiss it before
            // handling the result.
            final LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.show(context);
            loadingDialog.setMessage(R.string.submitting);
            StringBuilder url = new StringBuilder(CommonData.BIND_EMAIL_PHONE_URL);
            url.append("?").append("supportType=202207");
            LogUtil.d(TAG, "toServer: " + url.toString());
            OkNetUtil.getInstance().post(url.toString(), encrypt, new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "onSuccess: " + response);
                    loadingDialog.dismiss();
                    try {
                        // Unlike the code request, this response is parsed as plain JSON without
                        // decryption, and its status is read from "code".
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            // The new number replaces both the stored user name and the stored
                            // phone number in the user-info preferences.
                            ChannelIdUtil.getInstance().putString(sharedPreferences, "USER_NAME", newPhone);
                            ChannelIdUtil.getInstance().putString(sharedPreferences, CommonData.USER_PHONENUMBER, newPhone);
                            // Broadcast action is the package name plus a fixed suffix, with type
                            // 0, so other components can react to the account change.
                            Intent intent = new Intent(context.getPackageName() + "_action_login_switch");
                            intent.putExtra("type", 0);
                            context.sendBroadcast(intent);
                            finish();
                            ToastUtil.showToast(context, StringResUtil.getString(context, R.string.modify_success));
                        } else if (code == 2) {
                            // Status 2 shows the server's own message, and any other status shows
                            // the generic server-error toast.
                            ToastUtil.showToast(context, jsonObject.optString("msg"));
                        } else {
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    Log.d(TAG, "onFailed: " + errorMsg);
                    loadingDialog.dismiss();
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String maskEmail(String email) {
        String maskedEmail = email;
        int indexOfAt = maskedEmail.indexOf("@");
        if (indexOfAt > 2) {
            maskedEmail = maskedEmail.substring(0, 2) + "***" + maskedEmail.substring(indexOfAt - 1);
        }
        return maskedEmail;
    }

    private void showConfirmDialog(Context context, final String newPhone) {
        // Message text is the dialog string formatted with the new number; the left button cancels
        // and the right button confirms.
        Dialog dialog = DialogBuilder.create(context, String.format(
            StringResUtil.getString(context, R.string.dialog_modify_num), newPhone),
            false, StringResUtil.getString(context, R.string.exit_dialog_no),
            StringResUtil.getString(context,R.string.exit_dialog_yes),
            new DialogBuilder.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    dialog.dismiss();
                    // Submitting only after the right button keeps the request behind an explicit
                    // confirmation, with the bound number passed as the old one.
                    submitNewPhone(phone, newPhone);
                }
            });
        // Touching outside also dismisses the dialog, which leaves the number unsubmitted as the
        // left button does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}

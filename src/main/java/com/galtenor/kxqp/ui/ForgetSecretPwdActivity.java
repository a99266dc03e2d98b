package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.swipe.PrivacySettings;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.UserAccountUtil;

import java.util.regex.Pattern;

/**
 * Forgotten lock password: the bound phone number (extra "phone_number", read-only unless extra
 * "editable"), an SMS code for it, then a new 4-digit password stored like SecretPwdResetActivity does
 * (extra "from" 1 is the private space).
 */
public class ForgetSecretPwdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ForgetSecretPwd";
    /** UserAccountUtil's SMS code "position" for resetting a password. */
    private static final int POSITION_RESET = 2;

    private EditText phoneInput;
    private EditText codeInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_secret_pwd);
        phoneInput = findViewById(R.id.forget_phone_input);
        codeInput = findViewById(R.id.forget_code_input);
        newPwdInput = findViewById(R.id.forget_new_pwd);
        confirmPwdInput = findViewById(R.id.forget_confirm_pwd);
        findViewById(R.id.forget_get_code).setOnClickListener(this);
        findViewById(R.id.forget_submit).setOnClickListener(this);
        from = getIntent().getIntExtra("from", 0);
        String phone = getIntent().getStringExtra("phone_number");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        phoneInput.setEnabled(getIntent().getBooleanExtra("editable", false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_get_code) {
            requestCode();
        } else if (v.getId() == R.id.forget_submit) {
            submit();
        }
    }

    private void requestCode() {
        final String phone = phoneInput.getText().toString().trim();
        final UserAccountUtil account = UserAccountUtil.getInstance();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, R.string.user_input_phone_number);
            return;
        }
        if (!account.isValidPhone(phone)) {
            ToastUtil.showToast(this, R.string.user_input_legal_phone_number);
            return;
        }
        if (!PhoneInfoUser.isAvailable(this)) {
            ToastUtil.showToast(this, R.string.network_unavailable);
            return;
        }
        account.requestIdentifyCode(phone, POSITION_RESET, new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(ForgetSecretPwdActivity.this, R.string.user_get_indentify_code_failed);
                } else {
                    account.handleIdentifyCodeResponse(ForgetSecretPwdActivity.this, content, phone, POSITION_RESET);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "code request failed: " + error);
                ToastUtil.showToast(ForgetSecretPwdActivity.this, R.string.user_get_indentify_code_failed);
            }
        }, this);
        ToastUtil.showToast(this, R.string.user_get_code_has_send);
    }

    private void submit() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, R.string.user_input_phone_number);
            return;
        }
        if (!UserAccountUtil.getInstance().checkIdentifyCode(this, phone, code)) {
            return;
        }
        String pwd = newPwdInput.getText().toString().trim();
        String again = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(this, R.string.please_set_password);
            return;
        }
        if (!Pattern.matches("^[0-9]{4}$", pwd)) {
            ToastUtil.showToast(this, R.string.same_pwd);
            return;
        }
        if (!TextUtils.equals(pwd, again)) {
            ToastUtil.showToast(this, R.string.two_unlike);
            return;
        }
        String userName = getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USER_NAME", "no_username");
        boolean privateSpace = from == 1 && PrivacySettings.isPrivateSpaceOn(this, false);
        SharedPreferences lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        lockPrefs.edit().putString((privateSpace ? "private_lockPass_" : "lockPass_") + userName, pwd).apply();
        ToastUtil.showToast(this, R.string.user_pwd_success_reset);
        finish();
    }
}

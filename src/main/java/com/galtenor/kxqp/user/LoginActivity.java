package com.galtenor.kxqp.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.UserAccountUtil;

/**
 * Login screen: phone number and SMS code, requested, checked and sent through UserAccountUtil;
 * it closes once the account is logged in (and opens the home screen when started with form "main").
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /** The "position" of an SMS code request made for logging in (2 is reset password, 3 bind phone). */
    private static final int POSITION_LOGIN = 4;
    /** UserAccountUtil's login type for account plus SMS code. */
    private static final int LOGIN_TYPE_CODE = 1;
    /** What UserAccountUtil.validateLogin returns when the SMS code matches. */
    private static final int CODE_VALID = 3;
    private static final String HOME_ACTIVITY = "com.galtenor.kxqp.ui.MainActivity";

    private EditText phoneInput;
    private EditText codeInput;
    private String form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneInput = findViewById(R.id.login_phone_input);
        codeInput = findViewById(R.id.login_code_input);
        findViewById(R.id.login_get_code).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
        form = getIntent().getStringExtra("form");
        Log.d(TAG, "form = " + form + ", payPreToLogin = " + getIntent().getBooleanExtra("payPreToLogin", false));
        UserAccountUtil.getInstance().setLoginCallback(this::onLoginResult);
    }

    @Override
    protected void onDestroy() {
        UserAccountUtil.getInstance().setLoginCallback(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_get_code) {
            requestCode();
        } else if (id == R.id.login_submit) {
            submit();
        }
    }

    private void requestCode() {
        final String phone = phoneInput.getText().toString().trim();
        final UserAccountUtil account = UserAccountUtil.getInstance();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showRes(this, R.string.user_input_phone_number);
            return;
        }
        if (!account.isValidPhone(phone)) {
            ToastUtil.showRes(this, R.string.user_input_legal_phone_number);
            return;
        }
        if (!PhoneInfoUser.isAvailable(this)) {
            ToastUtil.showRes(this, R.string.network_unavailable);
            return;
        }
        account.requestIdentifyCode(phone, POSITION_LOGIN, new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showRes(LoginActivity.this, R.string.user_get_indentify_code_failed);
                } else {
                    account.handleIdentifyCodeResponse(LoginActivity.this, content, phone, POSITION_LOGIN);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "code request failed: " + error);
                ToastUtil.showRes(LoginActivity.this, R.string.user_get_indentify_code_failed);
            }
        }, this);
        ToastUtil.showRes(this, R.string.user_get_code_has_send);
    }

    private void submit() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showRes(this, R.string.user_input_phone_number);
            return;
        }
        UserAccountUtil account = UserAccountUtil.getInstance();
        account.setLoginType(LOGIN_TYPE_CODE);
        if (account.validateLogin(this, phone, null, code) != CODE_VALID) {
            return;
        }
        // The SMS code goes in the password slot, so the server can take it back.
        account.login(this, phone, code, 1);
    }

    private void onLoginResult(int flag) {
        if (flag != 1 || isFinishing()) {
            return;
        }
        if (TextUtils.equals(form, "main")) {
            Intent intent = new Intent();
            intent.setClassName(this, HOME_ACTIVITY);
            startActivity(intent);
        }
        finish();
    }
}

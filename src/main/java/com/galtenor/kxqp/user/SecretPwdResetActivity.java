/*
 * Runs a two-step change of the four-digit lock password. Step one checks the typed old password
 * against the stored one, and only on a match swaps to the second panel and retitles the screen.
 * Step two validates the new password and its repeat, then writes it to the "lock_app" preferences
 * under a prefix plus the user name from "USERINFO". The from extra, read once in onCreate, picks
 * the title wording and, when the private space is on, the "private_lockPass_" key over
 * "lockPass_", the same way in getSavedPwd and submitNewPwd. Clicks are routed by the integer tag
 * set on each clickable view.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ForgetSecretPwdActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ViewTagUtil;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ResourceLookupUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ImageViewUtil;
import com.welrilio.wfx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecretPwdResetActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;
    private TextView sendButton;
    private TextView forgetPwdButton;
    private EditText newPwdInput;
    private TextView titleView;
    private EditText confirmPwdInput;
    private ImageView ivSwitch;
    private TextView confirmButton;
    private View rootView;
    private ImageView ivBack;
    private Context context;
    /**
     * Holds the lock passwords; opened in onCreate, read by getSavedPwd, and written by
     * submitNewPwd and by the legacy-key migration.
     */
    private SharedPreferences lockPrefs;
    EditText oldPwdInput;
    /**
     * Suffix of every per-user lock key; falls back to "no_username" when USERINFO has no
     * USER_NAME, so all such users share one key.
     */
    private String userName;

    // 1: opened from the private space
    private int from = 0;
    /**
     * True while the new password is shown as plain text: case 3 of onClick switches to plain text
     * when this is false and then flips it.
     */
    private boolean passwordHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before any content is set, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题
        super.onCreate(savedInstanceState);
        context = this;
        rootView = ResourceLookupUtil.inflateLayout(this, "activity_secret_reset_pwd");
        // Read before initViews, which uses it to choose the hint text; any value other than 1 is
        // treated as the security lock.
        from = getIntent().getIntExtra("from", 0);
        // When the named layout cannot be inflated, no content is set, initViews is skipped and
        // the view fields stay null.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // On API 11 and later MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so
        // writes from another process are seen; older releases get MODE_PRIVATE.
        lockPrefs = getSharedPreferences("lock_app",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_PRIVATE :
                        Context.MODE_MULTI_PROCESS);
        // Same mode choice as above, written with the comparison reversed.
        SharedPreferences userInfo = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_MULTI_PROCESS :
                        Context.MODE_PRIVATE);
        userName = userInfo.getString("USER_NAME", "no_username");
    }

    private void initViews() {
        // The third argument of each findAndTag call is the number onClick switches on: 0 back, 1
        // send, 2 forget, 3 switch, 4 confirm.
        ViewTagUtil res = ViewTagUtil.getInstance(this.context);
        titleView = findViewById(com.qq.e.R.id.title);
        step1Layout = findViewById(R.id.step1_layout);
        step2Layout = findViewById(R.id.step2_layout);
        ivBack = (ImageView) res.findAndTag(this.rootView, R.id.iv_back, 0);
        ivBack.setOnClickListener(this);
        oldPwdInput = findViewById(R.id.edit_old_pwd);
        TextView tipCon = findViewById(R.id.title_text);
        // The hint template gets the private-space name when from is 1, otherwise the
        // security-lock name.
        if (from == 1) {
            tipCon.setText(String.format(getString(R.string.title_secret_hint),
                    getString(R.string.priv_sz)));
        } else {
            tipCon.setText(String.format(getString(R.string.title_secret_hint),
                    getString(R.string.security_lock)));
        }
        // Only while step one is showing is the keyboard raised for the old password, one second
        // later on the UI thread.
        if (step1Layout.getVisibility() == View.VISIBLE) {
            oldPwdInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(oldPwdInput);
                }
            }, 1000);
        }
        sendButton = (TextView) res.findAndTag(rootView, R.id.send, 1);
        ImageViewUtil.applyBackground(sendButton,
                ResourceLookupUtil.getSelectorDrawable(context, "dialog_bt_right_selector"), "send");
        sendButton.setOnClickListener(this);
        forgetPwdButton = (TextView) res.findAndTag(this.rootView, R.id.forget_pwd, 2);
        forgetPwdButton.setOnClickListener(this);
        newPwdInput = findViewById(R.id.new_pwd_input);
        // Clearing the new password also wipes the repeat, so an old confirmation cannot linger.
        // The null check covers edits made before confirmPwdInput is assigned two statements
        // later.
        newPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) && confirmPwdInput != null) {
                    confirmPwdInput.setText("");
                }
            }
        });
        confirmPwdInput = findViewById(R.id.new_pwd_confirm);
        ivSwitch = (ImageView) res.findAndTag(rootView, R.id.iv_switch, 3);
        ivSwitch.setOnClickListener(this);
        confirmButton = (TextView) res.findAndTag(this.rootView, R.id.btn_confirm_new_pwd, 4);
        confirmButton.setOnClickListener(this);
        ImageViewUtil.applyBackground(confirmButton,
                ResourceLookupUtil.getSelectorDrawable(context, "dialog_bt_right_selector"), "mConfirmReset");
        View parent = (View) ImageViewUtil.findView(R.id.root, rootView);
        ImageViewUtil.applyBackground(parent,
                ResourceLookupUtil.getDrawable(context, "last_step_bg"), "root");

        // On one manufacturer's devices from API 27 up, all three fields get a numeric keypad; the
        // transformation is set after setInputType so the digits stay masked.
        if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            oldPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

            newPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

            confirmPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged in initViews register this listener; the tag is parsed from its string
        // form.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 0: {//back
                exitPage();
                break;
            }
            case 1: {//send
                // The keyboard is hidden only after the old password matched; on failure it stays
                // up for a retry.
                if (confirmPrePwd()) {
                    hideKeyboard(oldPwdInput);
                }
                break;
            }
            case 2: {//forget_pwd
                // Passes the saved phone number as read-only together with from, then finishes so
                // back does not return to this screen.
                Intent intent = new Intent(context, ForgetSecretPwdActivity.class);
                SharedPreferences userInfo = getSharedPreferences("USERINFO",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                                Context.MODE_PRIVATE :
                                Context.MODE_MULTI_PROCESS);
                String phoneNumber = AccountPrefsUtil.getInstance().getString(userInfo,
                        CommonData.USER_PHONENUMBER);
                intent.putExtra("phone_number", phoneNumber);
                intent.putExtra("editable", false);//不可编辑
                intent.putExtra("from", from);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
            case 3: {//password_switch
                if (newPwdInput != null) {
                    // Trace: starting false, the first tap shows plain text and sets the flag
                    // true; the next tap masks again and resets it.
                    if (!passwordHidden) {
                        newPwdInput.setTransformationMethod(
                                HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdInput.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    }
                    passwordHidden = !passwordHidden;
                    newPwdInput.postInvalidate();
                    // 切换后将EditText光标置于末尾
                    Editable editable = newPwdInput.getText();
                    if (editable instanceof Spannable) {
                        Selection.setSelection(editable, editable.length());
                    }
                }
                // Icon follows the flag after the flip: na1 while masked, rx0 while plain text is
                // shown.
                if (!passwordHidden) {
                    ivSwitch.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.na1));
                } else {
                    ivSwitch.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.rx0));
                }
                break;
            }
            case 4: {//confirm_reset_pwd
                submitNewPwd();
                break;
            }
        }
    }

    /**
     * 检验旧密码
     *
     * @return true表示验证密码成功进入第二步，false为验证失败
     */
    private boolean confirmPrePwd() {
        // Example: saved "1234" and input " 1234 " pass, since the input is trimmed before the
        // format and equality checks; "12345" fails the format check with the same message as a
        // mismatch. With nothing saved the lookup gives an empty string, which no four-digit input
        // equals.
        String preLockPassword = getSavedPwd();
        String userInputPwd = oldPwdInput.getText().toString().trim();
        Log.d("PassWordReset", "confirmPrePwd");
        if (TextUtils.isEmpty(userInputPwd)) {
            ToastUtil.showToast(context, R.string.please_enter_pwd, true);
            return false;
        }
        if (!isValidPwd(userInputPwd)) {
            ToastUtil.showToast(context, R.string.user_pwd_be_error, true);
            return false;
        }
        if (!userInputPwd.equals(preLockPassword)) {
            ToastUtil.showToast(context, R.string.user_pwd_be_error, true);
            return false;
        } else {//进入第二步-输入新密码
            ToastUtil.showToast(context, R.string.pwd_reset_confirm_success, true);
            // Swapping the panels is what moves the screen to step two; the title is then set to
            // match the from value.
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            showSoftInput(newPwdInput);
            int title = from == 1 ?
                    R.string.priv_sz : R.string.security_lock;
            titleView.setText(String.format(getString(R.string.enter_new_secret_pwd),
                    getString(title)));
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();//退出当前页面
    }

    private void exitPage() {
        hideKeyboard(oldPwdInput);
        finish();
    }

    /**
     * 提交新密码
     */
    private void submitNewPwd() {
        // Checks run in order and stop at the first failure, each with its own message: empty,
        // empty repeat, both length 4, both four digits, equal, different from the saved one.
        // Example: "12a4" twice passes the length test but fails the digit test; "1234" and "1243"
        // reach the equality test.
        String pass = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showToast(context, R.string.please_set_password, true);
            return;
        }
        String passAgain = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(passAgain)) {
            ToastUtil.showToast(context, R.string.please_repeat_password, true);
            return;
        }
        if (!(pass.length() == 4 && passAgain.length() == 4)) {
            ToastUtil.showToast(context, R.string.same_pwd, true);
            return;
        }
        PwdResetHelper.beforeValidate();
        if (!isValidPwd(pass) || !isValidPwd(passAgain)) {
            ToastUtil.showToast(context, R.string.password_group, true);
            return;
        }
        if (!TextUtils.equals(pass, passAgain)) {
            ToastUtil.showToast(context, R.string.two_unlike, true);
            return;
        }
        String savePwd = getSavedPwd();
        // Reusing the current password is refused; an empty saved value never blocks.
        if (!TextUtils.isEmpty(savePwd) && savePwd.equals(pass)) {
            ToastUtil.showToast(context, R.string.user_pwd_reset_sample, true);
            return;
        }
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(this.context);
        loadingDialog.show(R.string.user_pwd_resetting);
        // Same key choice as getSavedPwd, so the next read finds the password just written.
        boolean privSZ = from == 1 && com.galtenor.kxqp.swipe.PrivacySettings.isPrivateSpaceOn(context, false);
        String key;
        if (privSZ) {
            key = "private_lockPass_";
        } else {
            key = "lockPass_";
        }
        SharedPreferences.Editor editor = lockPrefs.edit();
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the dialog is dismissed right after without waiting.
        editor.putString(key + userName, pass).apply();
        loadingDialog.dismiss();
        ToastUtil.showToast(context, R.string.user_pwd_success_reset, true);
        hideKeyboard(newPwdInput);
        exitPage();
    }

    /**
     * 获取已设置的分级锁密码
     */
    private String getSavedPwd() {
        // The private-space key is read as is; the regular key falls back to the shared
        // "lock_password" entry. Example: with "lockPass_u1" empty and "lock_password" holding
        // "5678", u1's key gets "5678", the shared entry is blanked and "5678" is returned, so
        // later calls hit the per-user key.
        String pwd;
        if (from == 1
                && com.galtenor.kxqp.swipe.PrivacySettings.isPrivateSpaceOn(context, false)) {
            pwd = lockPrefs.getString("private_lockPass_" + userName, "");
            return pwd;
        }
        pwd = lockPrefs.getString("lockPass_" + userName, "");
        if (TextUtils.isEmpty(pwd)) {//旧分线的密码
            pwd = lockPrefs.getString("lock_password", "");
            if (!TextUtils.isEmpty(pwd)) {
                // commit() writes synchronously, so the move is on disk before the value is
                // returned.
                SharedPreferences.Editor editor = lockPrefs.edit();
                editor.putString("lockPass_" + userName, pwd);
                editor.putString("lock_password", "");
                editor.commit();
            }
        }
        return pwd;
    }


    /**
     * 隐藏输入法
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 requests an unconditional hide.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 是否符合密码要求
     */
    private boolean isValidPwd(String pwd) {
        // Exactly four ASCII digits: "0123" matches, while "123", "12345" and "12 3" do not. The
        // pattern is compiled on each call.
        String regExp = "^[0-9]{4}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    /**
     * No-op TextWatcher, so callers override only the callbacks they need, as initViews does with
     * afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

/*
 * Lets a signed-in user delete their account after ticking an agreement box and entering their
 * password. The cancel button stays disabled until the box is checked and the field holds at least
 * six characters; the text watcher, the IME action and the checkbox listener all re-evaluate this
 * through updateButtonEnabled. On click, cancelAccount checks the input against the stored
 * password, adds it to the common request JSON, AES-encrypts the result and posts it; the
 * decrypted reply is handled on the main thread through mainHandler. A reply with code 1 and flag
 * 1 returns RESULT_OK, deletes the cached avatar file and closes the screen.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bytedancebi.BiEvent;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.dualaid.util.enc.AES;
import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ThemeFlavor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ColorUtil;
import com.galtenor.kxqp.util.ResourceLookupUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ImageViewUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.CommonParamsBuilder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCannelationAcountActivity extends BaseActivity implements View.OnClickListener, PageNameProvider {

    private Context context;
    private CheckBox agreeCheckBox;
    /**
     * USERINFO opened with MODE_PRIVATE; holds the name, nickname, phone number and password this
     * screen reads.
     */
    private SharedPreferences userPrefs;
    private View cancelButton;
    private EditText passwordInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.rl9);
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        initViews();
        // Reports a UI event naming this page, as given by getPageName, when it is created.
        BiEvent.create().put("da_activity", getPageName()).put("da_ui_event_name", "onCreate").report("da_ui_activity_event");
    }

    private void initViews() {
        ImageView back = findViewById(R.id.iv_back);
        back.setTag(0);
        back.setOnClickListener(this);
        // On the white, light and plain themes the back icon and title switch to dark variants.
        if (ThemeFlavor.isWhiteTheme() || (ThemeFlavor.isLightTheme() || ThemeFlavor.isPlainTheme())) {
            back.setImageResource(R.drawable.button_back_normal_black);
        }

        TextView title = findViewById(com.qq.e.R.id.title);
        if (ThemeFlavor.isWhiteTheme() || (ThemeFlavor.isLightTheme() || ThemeFlavor.isPlainTheme())) {
            title.setTextColor(ColorUtil.getColor(context, R.color.color_333333));
        }

        TextView content = findViewById(R.id.tv_content);
        TextView titleCancellation = findViewById(R.id.tv_title_cancellation);
        String userName = AccountPrefsUtil.getInstance().getString(userPrefs,
                "USER_NAME");
        String userAccount = "";
        // Account label: USER_NAME when a nickname is set, otherwise the phone number masked as
        // its first three characters and its tail from index seven, e.g. "13812345678" gives
        // "138****5678"; this expects at least seven characters. If the label is still empty,
        // USER_NAME is used.
        if (!TextUtils.isEmpty(AccountPrefsUtil.getInstance().getString(userPrefs,
                CommonData.USER_NICKNAME))) {
            userAccount = AccountPrefsUtil.getInstance().getString(userPrefs,
                    "USER_NAME");
        } else {
            String phoneNumber = AccountPrefsUtil.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            if (!TextUtils.isEmpty(phoneNumber)) {
                userAccount = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
            }
        }
        if (TextUtils.isEmpty(userAccount)) {
            userAccount = userName;
        }

        String titleStr = String.format(String.valueOf(ColorUtil.getString(UserCannelationAcountActivity.this, R.string.cancellation_account)), userAccount);
        titleCancellation.setText(titleStr);

        LinearLayout neverRemindAgain = findViewById(R.id.ll_check_box_never_remind);
        // Tags 0, 1 and 2 set here are the cases onClick switches on; tapping this row toggles the
        // checkbox.
        neverRemindAgain.setTag(1);
        neverRemindAgain.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.check_box_ok);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onCheckChanged(buttonView, isChecked));

        cancelButton = findViewById(R.id.tv_canncelation_button);
        // Starts disabled; only updateButtonEnabled turns it on.
        cancelButton.setEnabled(false);
        ImageViewUtil.applyBackground(cancelButton,
                ResourceLookupUtil.getSelectorDrawable(this.context, "user_button_bg_selector"), "tv_canncelation_button");
        cancelButton.setTag(2);
        cancelButton.setOnClickListener(this);
        passwordInput = findViewById(R.id.et_input_password);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("UserCannelationAcount", "afterTextChanged: " + s.length());
                // Each edit hides the keyboard once the text equals the stored password, then
                // re-checks the button against the current checkbox state.
                if (isPasswordCorrect()) {
                    hideKeyboard(passwordInput);
                }
                updateButtonEnabled(agreeCheckBox.isChecked());
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME action to default handling after the button state
                // is refreshed.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    updateButtonEnabled(agreeCheckBox.isChecked());
                }
                return false;
            }
        });
    }


    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked with the state the box already has does not notify the listener again, so
        // this does not loop.
        buttonView.setChecked(isChecked);
        updateButtonEnabled(isChecked);
    }


    /**
     * 根据是否选中以及密码长度决定注销按钮是否可用
     */
    private void updateButtonEnabled(boolean isChecked) {
        // Length counts the raw text, spaces included: checked with 5 characters stays disabled, 6
        // enables it. The stored password is not consulted here.
        if (cancelButton != null && passwordInput != null && passwordInput.getText() != null) {
            int textLength = passwordInput.getText().length();
            cancelButton.setEnabled(isChecked && textLength >= 6);
        }
    }

    /**
     * 检查输入的密码是否和保存的密码一致
     *
     * @return true密码正确，false密码错误
     */
    private boolean isPasswordCorrect() {
        if (passwordInput != null) {
            // Trimmed input must be non-empty and equal to the value stored under USER_P002.
            String userInput = passwordInput.getText().toString().trim();
            String userPwd = AccountPrefsUtil.getInstance().getString(userPrefs,
                    "USER_P002");
            if (!TextUtils.isEmpty(userInput) && TextUtils.equals(userInput, userPwd)) {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        Log.d("UserCannelationAcount", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Created with the main Looper so network callbacks can move UI work onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onClick(View v) {
        int tag = Integer.parseInt(String.valueOf(v.getTag()));
        switch (tag) {
            case 0://back
                exitPage();
                break;
            case 1:
                if (agreeCheckBox != null) {
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                }
                break;
            case 2:
                if (cancelButton != null) {
                    // Stops a click while the agreement or length condition is unmet.
                    if (!cancelButton.isEnabled()) {
                        return;
                    }
                    String password = passwordInput.getText().toString().trim();
                    cancelAccount(password);
                }
                break;
        }
    }

    /**
     * 提交注销账号信息到云端
     */
    private void cancelAccount(String password) {
        String userPassword = AccountPrefsUtil.getInstance().getString(userPrefs,
                "USER_P002");
        // Rejects empty input; otherwise input passes when it equals the stored password or when
        // the stored value is exactly "******", in which case any non-empty input is sent on.
        if (TextUtils.isEmpty(password) || (!TextUtils.equals(userPassword, password) && !TextUtils.equals(userPassword, "******"))) {
            ToastUtil.showToast(context, R.string.user_pwd_be_error);
            return;
        }

        // Builds the request from the common parameter JSON plus a "pwd" field; if parsing fails
        // the method returns before any dialog is shown.
        String userObject = CommonParamsBuilder.getInstance().build(userPrefs, context);
        JSONObject object = null;
        try {
            object = new JSONObject(userObject);
            object.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (object == null) {
            return;
        }
        Log.d("UserCannelationAcount", "toServerForCanncellationAccount");

        // The whole JSON is encrypted into one string body; the reply is decrypted with
        // CommonData.AESKey.
        String content = AES.encrypt(object.toString());

        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        loadingDialog.show(R.string.checking);

        // Both callbacks post to mainHandler, where they first dismiss the loading dialog shown
        // above.
        OkNetUtil.getInstance().post(CommonData.CANCELLATION_RUL, content, new OkNetUtil.Callback() {

            @Override
            public void onSuccess(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        //解析result
                        String data = AES.decrypt(result, CommonData.AESKey);
                        Log.d("UserCannelationAcount", "onSuccess: " + result + ", " + data);
                        //将返回的字符串转换为json对象
                        try {
                            // Replies with a code other than 1 show nothing. Under code 1, a
                            // missing data object or flag 4 shows the server-error text, flag 3
                            // the password error, and flag 1 completes the cancellation; optInt
                            // gives 0 for a missing flag, which shows nothing.
                            JSONObject jObj = new JSONObject(data);
                            int code = jObj.optInt("code");
                            if (code == 1) {
                                JSONObject dataObj = jObj.optJSONObject("data");
                                if (dataObj != null) {
                                    int flag = dataObj.optInt("flag");
                                    if (flag == 1) {
                                        Log.d("UserCannelationAcount", "onSuccess: 注销成功");
                                        setResult(Activity.RESULT_OK);
                                        String userId = AccountPrefsUtil.getInstance().getUserId(context);
                                        // The avatar file is "usericon" plus the user id under the
                                        // photo root directory; a failed delete is only logged.
                                        String path = com.galtenor.kxqp.photo_selector.PhotoSelectorUtil.Paths.getRootDir(context)
                                                + File.separator + "usericon" + userId;
                                        try {
                                            File file = new File(path);
                                            if (file.exists()) {
                                                Log.d("UserCannelationAcount", "删除头像");
                                                file.delete();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        ToastUtil.showText(context, ColorUtil.getString(UserCannelationAcountActivity.this, R.string.cancellation_success));
                                        // Finishes with RESULT_OK already set, so the caller can
                                        // tell the cancellation succeeded.
                                        finish();
                                    } else if (flag == 2) {
                                        // flag 2 shows no message
                                    } else if (flag == 3) {
                                        ToastUtil.showToast(context, R.string.user_pwd_be_error);
                                    } else if (flag == 4) {
                                        ToastUtil.showText(context, ColorUtil.getString(context, R.string.server_exception));
                                    }
                                } else {
                                    ToastUtil.showText(context, ColorUtil.getString(context, R.string.server_exception));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailed(String result) {
                Log.d("UserCannelationAcount", "onFailed: " + result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Network failure shows the same server-error text as a flag 4 reply.
                        ToastUtil.showText(context, ColorUtil.getString(context, R.string.server_exception));
                    }
                });
            }
        });
    }

    private void exitPage() {
        finish();
        // No enter animation; this screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }


    @Override
    public void onBackPressed() {
        // Skips super.onBackPressed so back goes through exitPage and gets the same exit
        // animation.
        exitPage();
    }

    @Override
    public String getPageName() {
        // Fixed page name used in the event reported from onCreate.
        return "注销当前账号";
    }
}

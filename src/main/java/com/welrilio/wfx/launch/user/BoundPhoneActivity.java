/*
 * Shows a screen where the user types a phone number and an SMS code, then binds that number to
 * the account whose USER_ID is stored in the "USERINFO" preferences. Tapping the get-code view
 * checks the number, calls UserAccountUtil.requestIdentifyCode and starts a 60-second countdown
 * driven by countdownHandler. The decoded reply's "code" is saved with a timestamp in the
 * "MSG_INDENTIFY_CODE" preferences under keys built from the phone number. Tapping the bind button
 * compares the typed code with that saved entry, then builds, encrypts and posts a JSON body of
 * phone, user and device fields, and the reply picks the toast and, on success, saves the number
 * and closes the screen.
 */
package com.welrilio.wfx.launch.user;

import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ToastUtil;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.ViewTagUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.BaseActivity2;
import com.welrilio.wfx.app.AppMessageUtils;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.UserAccountUtil;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.android.crypto.util.EncryptUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class BoundPhoneActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Preferences file "USERINFO": buildBindRequest reads USER_ID from it, and handleBindResponse
     * writes the bound number into it after a success.
     */
    SharedPreferences userInfoPrefs;

    /**
     * Holds this activity; used for resources, toasts, preferences and the input method service.
     */
    private Context context;

    //根布局
    private View rootView;

    //返回键
    private ImageView backButton;

    //手机号码
    private EditText phoneInput;

    //验证码
    private EditText codeInput;

    //点击获取验证码
    private TextView getCodeView;

    //再次获取验证码的时间
    private TextView countdownView;

    //绑定按钮
    private TextView boundButton;

    /**
     * Clear icons are visible only while their field has text; tapping one empties the field,
     * which re-runs that field's watcher and so re-evaluates the bind button.
     */
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;

    /**
     * Holds per-phone entries "MSG_CODE_<phone>" and "MSG_TIME_<phone>", written by
     * handleIdentifyCodeResponse and read by submitBind.
     */
    private SharedPreferences msgPrefs;

    /**
     * Seconds left before the get-code view comes back; set to 60 in requestIdentifyCode and
     * lowered by one for each countdown message.
     */
    private int countdownSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userInfoPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        // If the layout comes back null, nothing is set and initViews is skipped, so every view
        // field stays null.
        rootView = StringResUtil.getLayout(context, R.layout.activity_bound_phone_num);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }

    }

    private void initViews() {
        // Back, get-code and bind are given this activity as listener; onClick parses each view's
        // tag as an int and switches on 0, 1 and 2, the same numbers passed to findAndTag here.
        ViewTagUtil helper = ViewTagUtil.getInstance(context);
        backButton = (ImageView) helper.findAndTag(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.et_input_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the phone field also empties the code field, which fires the code
                // watcher in turn.
                if (TextUtils.isEmpty(s)) {
                    if (phoneInput != null) {
                        codeInput.setText("");
                    }
                }
                // The bind button is enabled only when the trimmed phone is exactly 11 characters
                // and the trimmed code exactly 6; for example "12345678901" with "12345" leaves it
                // disabled, and typing a sixth code digit enables it.
                boolean btnEnable = phoneInput.getText().toString().trim().length() == 11;
                boolean btnEnable2 = codeInput.getText().toString().trim().length() == 6;
                if (btnEnable && btnEnable2) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                // Text colour follows the enabled state: white when enabled, the item text colour
                // otherwise.
                boundButton.setTextColor(StringResUtil.getColor(context, boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearPhoneButton.setVisibility(phoneInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for IME_ACTION_GO consumes that action so it does nothing; any
                // other action returns false and gets default handling.
                return actionId == EditorInfo.IME_ACTION_GO;
            }
        });
        // Assigned after the phone watcher is registered; that watcher reads codeInput only when
        // text changes later.
        codeInput = findViewById(R.id.et_input_identify_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher, so the button is re-evaluated whichever field
                // changes.
                boolean btnEnable = phoneInput.getText().toString().trim().length() == 11;
                boolean btnEnable2 = codeInput.getText().toString().trim().length() == 6;
                if (btnEnable && btnEnable2) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                boundButton.setTextColor(StringResUtil.getColor(context, boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        getCodeView = (TextView) helper.findAndTag(rootView, R.id.tv_get_indentify_code, 1);
        getCodeView.setOnClickListener(this);
        countdownView = findViewById(R.id.tv_time_down);
        boundButton = (TextView) helper.findAndTag(rootView, R.id.tv_bound_phone_num, 2);
        ResourceUtil.setBackground(boundButton, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "tv_bound_phone_num");
        boundButton.setOnClickListener(this);
        ResourceUtil.setBackground(boundButton, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "identify_bound_new");
        boundButton.setEnabled(false);//初始化时，内容为空，不可点击
        // Applies the disabled colour before any typing, since the watchers only run on a change.
        boundButton.setTextColor(StringResUtil.getColor(context, boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        clearPhoneButton = findViewById(R.id.iv_clear_number);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        // Both fields start empty, so both clear icons start hidden.
        clearPhoneButton.setVisibility(phoneInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);

        clearCodeButton = findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Only the three tagged views reach here; the clear icons have their own listeners.
        int position = Integer.parseInt(v.getTag().toString());
        switch (position) {
            case 0: {
                // Hides the keyboard before closing so it does not stay up over the previous
                // screen.
                hideKeyboard(backButton);
                finish();
            }
            break;
            case 1: {//发送短信
                requestIdentifyCode();
            }
            break;
            //绑定
            case 2: {
                // The keyboard is hidden after submitBind returns, whether it stopped at a check
                // or started the request.
                submitBind();
                hideKeyboard(boundButton);
            }
            break;
        }
    }

    /**绑定手机号码
     *
     * */
    private void submitBind() {
        AppMessageUtils appHelper = AppMessageUtils.getInstance();
        // The network check comes first here, while validatePhoneInput checks it last.
        boolean networkAvailable = PhoneInfoUser.isAvailable(context);
        if (!networkAvailable) {
            String network_unavailable = StringResUtil.getString(context, R.string.network_unavailable);
            ToastUtil.showToast(context, network_unavailable);
            return;
        }
        final String phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            String msg_phone_number = StringResUtil.getString(context, R.string.user_input_phone_number);
            ToastUtil.showToast(context, msg_phone_number);
            return;
        }
        // Each failed check shows one toast and returns, so at most one message appears per tap.
        boolean validPhone = UserAccountUtil.getInstance().isValidPhone(phoneNumber);
        if (!validPhone) {//不是手机号码
            String phone_number_error = StringResUtil.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.showToast(context, phone_number_error);
            return;
        }
        String indentifyCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(indentifyCode)) {//验证码为空
            String indentify_code_empty = StringResUtil.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToast(context, indentify_code_empty);
            return;
        } else {
            String code = codeInput.getText().toString().trim();
            String phoneNumStr = phoneInput.getText().toString().trim();
            //规则是拿保存的验证码和当前获取的验证码进行比对。
            String localIdentifyCode = msgPrefs.getString("MSG_CODE_" + phoneNumStr, "");
            // 0 means no code has been saved for this number.
            long localCodeTime = msgPrefs.getLong("MSG_TIME_" + phoneNumStr, 0);
            long currentTime = System.currentTimeMillis();
            // Whole minutes since the code was saved, rounded down; a code saved 31.5 minutes ago
            // gives 1,890,000 ms, so 31, which is over 30 and expired, while 30.9 minutes gives 30
            // and still passes.
            int timeDifferentMinutes = (int) ((currentTime - localCodeTime) / 1000 / 60);
            Log.d("BoundPhoneNumActivity", "diffTime = " + timeDifferentMinutes);
            // With no saved entry the expiry check is skipped, and the comparison below then fails
            // because the typed code is non-empty and the default is "".
            if (timeDifferentMinutes > 30 && localCodeTime != 0) {//超过时间限制，验证码已失效
                String indentify_code_has_died = StringResUtil.getString(context, R.string.user_get_code_has_died);
                ToastUtil.showToast(context, indentify_code_has_died);
                return;
            }

            // Exact string match against the code saved for this same phone number, so a code
            // fetched for another number never matches.
            if (!TextUtils.equals(code, localIdentifyCode)) {//验证码错误
                String indentify_code_error = StringResUtil.getString(context, R.string.user_get_code_error);
                ToastUtil.showToast(context, indentify_code_error);
                return;
            }
        }

        // The dialog is dismissed in both network callbacks.
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(context);
        loadingDialog.setMessage(R.string.user_bounding);
        // Null when USER_ID is 0 or building the JSON throws.
        String data = buildBindRequest(phoneNumber);
        if (!TextUtils.isEmpty(data)) {
            // The JSON text is encrypted with EncryptUtil before being posted to BOUND_PHONE_URL.
            String bindData = EncryptUtil.encrypt(data);
            OkNetUtil.getInstance().post(CommonData.BOUND_PHONE_URL, bindData, new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String msg) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(msg)) {
                        // The raw reply text goes straight to handleBindResponse, which parses it
                        // as JSON with no decoding step.
                        handleBindResponse(phoneNumber, msg);
                    } else {
                        Log.d("BoundPhoneNumActivity", "response is empty");
                        String server_exception = StringResUtil.getString(context, R.string.server_exception);
                        ToastUtil.showToast(context, server_exception);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingDialog.dismiss();
                    Log.d("BoundPhoneNumActivity", "onFailed = " + msg);
                    String server_exception = StringResUtil.getString(context, R.string.server_exception);
                    ToastUtil.showToast(context, server_exception);
                }
            });
        } else {
            Log.d("BoundPhoneNumActivity", "data is empty");
            String userinfo_error = StringResUtil.getString(context, R.string.userinfo_error);
            ToastUtil.showToast(context, userinfo_error);
        }
    }

    /**
     * 处理绑定手机号码之后的数据
     *
     * @param num 手机号码
     * @param msg 后台返回数据
     */
    private void handleBindResponse(String num, String msg) {
        try {
            // Unlike the get-code reply, this one is parsed as plain JSON; any parse failure lands
            // in the catch and shows the server error toast.
            JSONObject json = new JSONObject(msg);
            //status=1表示后台有数据返回
            String status = json.optString("status");
            //状态码
            String flag = json.optString("flag");
            Log.d("BoundPhoneNumActivity", "status = " + status + ", flag = " + flag);
            // status "1" means the server sent a result; flag then chooses: "1" success, "2"
            // number already bound to another user, "3" bind failed, anything else the server
            // error toast.
            if (TextUtils.equals(status, "1")) {//数据有返回
                if (TextUtils.equals(flag, "1")) {
                    String bound_success = StringResUtil.getString(context, R.string.user_bound_success);
                    ToastUtil.showToast(context, bound_success);
                    // The bound number is stored both as the phone number and as USER_NAME in
                    // "USERINFO".
                    ChannelIdUtil.getInstance().saveString(userInfoPrefs, CommonData.USER_PHONENUMBER, num);
                    ChannelIdUtil.getInstance().saveString(userInfoPrefs, "USER_NAME", num);
                    // Only a success closes the screen; every other outcome stays here so the user
                    // can try again.
                    finish();//返回上一页
                } else if (TextUtils.equals(flag, "2")) {//绑定失败，手机号码以绑定到其他用户
                    String has_bound_other = StringResUtil.getString(context, R.string.user_phone_has_bound_other);
                    ToastUtil.showToast(context, has_bound_other);
                } else if (TextUtils.equals(flag, "3")) {
                    String num_bound_failed = StringResUtil.getString(context, R.string.user_phone_num_bound_failed);
                    ToastUtil.showToast(context, num_bound_failed);
                } else {
                    String server_exception = StringResUtil.getString(context, R.string.server_exception);
                    ToastUtil.showToast(context, server_exception);
                }
            } else {//失败
                String server_exception = StringResUtil.getString(context, R.string.server_exception);
                ToastUtil.showToast(context, server_exception);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
            String server_exception = StringResUtil.getString(context, R.string.server_exception);
            ToastUtil.showToast(context, server_exception);
        }
    }

    /**
     * 构建绑定手机号码的请求数据，用户ID为0时返回null
     *
     * @param phoneNum 手机号码
     * @return 请求数据的JSON字符串
     */
    private String buildBindRequest(String phoneNum) {
        // These holder objects only gather values that are copied into the JSON below under short
        // keys.
        RequestParams params = new RequestParams();
        params.channelInfo = new ChannelInfo();
        params.deviceInfo = new DeviceInfo();
        params.extraInfo = new ExtraInfo();
        AppMessageUtils appHelper = AppMessageUtils.getInstance();
        params.channelInfo.channelId = appHelper.getChannelId();
        params.channelInfo.subChannelId = appHelper.getSubChannelId();
        params.channelInfo.packageName = getPackageName();

        params.deviceInfo.androidId = PhoneInfoUser.getAid(context);
        params.deviceInfo.androidVersion = com.galtenor.kxqp.network.NetworkUtil.getRelease();
        params.deviceInfo.sdkVersion = PhoneInfoUser.getSdkVersion();
        params.deviceInfo.model = PhoneInfoUser.getModel();
        params.deviceInfo.screen = PhoneInfoUser.getScreenSize(context);
        params.deviceInfo.netType = com.galtenor.kxqp.network.NetworkUtil.getNetworkType(context);
        params.deviceInfo.memInfo = appHelper.getMemoryInfo();
        String requestData = null;
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("phoneNum", phoneNum);
            // A user id of 0 stops the build before any other field is added, and the caller then
            // shows the user-info error.
            int userId = ChannelIdUtil.getInstance().getInt(userInfoPrefs, "USER_ID");
            if (userId != 0) {
                dataJson.put("rid", userId);
            } else {
                Log.d("BoundPhoneNumActivity", "userId = " + userId);
                return null;
            }
            dataJson.put("chid", params.channelInfo.channelId);
            dataJson.put("subchid", params.channelInfo.subChannelId);
            dataJson.put("pkgName", params.channelInfo.packageName);
            dataJson.put("aid", params.deviceInfo.androidId);
            dataJson.put("andVer", params.deviceInfo.androidVersion);
            dataJson.put("sdkVer", params.deviceInfo.sdkVersion);
            dataJson.put("model", params.deviceInfo.model);
            dataJson.put("screen", params.deviceInfo.screen);
            dataJson.put("netType", params.deviceInfo.netType);
            dataJson.put("memInfo", params.deviceInfo.memInfo);
            // The result holds phoneNum, rid, chid, subchid, pkgName, aid, andVer, sdkVer, model,
            // screen, netType and memInfo; any exception is logged and null is returned.
            requestData = dataJson.toString();
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "excepiton = " + e.getMessage());
        }
        return null;
    }

    /**隐藏软键盘*/
    private void hideKeyboard(View view) {
        // A null view is ignored, so callers need no check of their own.
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Uses the given view's window token; any view on this screen's window serves.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**获取验证码*/
    private void requestIdentifyCode() {
        UserAccountUtil instance = UserAccountUtil.getInstance();
        // Null or empty means a check failed and its toast was already shown.
        final String phoneStr = validatePhoneInput(instance);
        if (TextUtils.isEmpty(phoneStr)) {
            return;
        }
        UserAccountUtil.ResponseCallback msgCallback = new UserAccountUtil.ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                Log.d("BoundPhoneNumActivity", "response = " + msg);
                if (!TextUtils.isEmpty(msg)) {
                    handleIdentifyCodeResponse(msg, phoneStr);
                } else {
                    String get_indentify_code_failed = StringResUtil.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, get_indentify_code_failed);
                    Log.d("BoundPhoneNumActivity", "response is null");
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                String get_indentify_code_failed = StringResUtil.getString(context, R.string.user_get_indentify_code_failed);
                Log.d("BoundPhoneNumActivity", "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, get_indentify_code_failed);
            }
        };
        // The request runs asynchronously; its callbacks show failure toasts or hand a non-empty
        // reply to handleIdentifyCodeResponse.
        instance.requestIdentifyCode(phoneStr, 3, msgCallback, context);
        // The "sent" toast is shown right after starting the request, before any reply arrives.
        String code_has_send = StringResUtil.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToast(context, code_has_send);

        // The countdown starts at once, whatever the reply turns out to be.
        if (getCodeView != null && countdownView != null) {
            getCodeView.setVisibility(View.GONE);
            countdownView.setVisibility(View.VISIBLE);
            countdownSeconds = 60;
            String get_msg_again = StringResUtil.getString(context, R.string.user_get_indentify_code_again);
            countdownView.setText(countdownSeconds + get_msg_again);
            // Removing any pending message 100 first keeps a single one-second chain running.
            countdownHandler.removeMessages(100);
            countdownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**对获取验证码的手机号进行校验*/
    private String validatePhoneInput(UserAccountUtil instance) {
        // Checks run in order: empty, format, network; the first failure shows its toast and
        // returns null.
        if (phoneInput != null) {
            String phoneStr = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phoneStr)) {
                String please_input_num = StringResUtil.getString(context, R.string.user_input_phone_number);
                ToastUtil.showToast(context, please_input_num);
                return null;
            }
            boolean validPhone = instance.isValidPhone(phoneStr);
            if (!validPhone) {
                String please_input_correct_num = StringResUtil.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.showToast(context, please_input_correct_num);
                return null;
            }
            AppMessageUtils appHelper = AppMessageUtils.getInstance();
            boolean networkAvailable = PhoneInfoUser.isAvailable(context);
            if (!networkAvailable) {
                String network_unavailable = StringResUtil.getString(context, R.string.network_unavailable);
                ToastUtil.showToast(context, network_unavailable);
                return null;
            }
            return phoneStr;
        } else {
            // phoneInput is null only when initViews never ran.
            Log.d("BoundPhoneNumActivity", "获取不到控件");
        }
        return null;
    }

    /**
     * Decodes the get-code reply and, on success, saves the code and its arrival time for later
     * comparison in submitBind.
     */
    private void handleIdentifyCodeResponse(String msg, String phone) {
        String data = null;
        try {
            // The reply is decoded with PayUtil.xorDecodeWithKey, CommonData.AESKey and UTF-8; if
            // decoding throws, data stays null and only a log line results.
            data = PayUtil.xorDecodeWithKey(msg, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // A missing status defaults to "0" and so takes the failure toast.
                String status = json.optString("status", "0");
                if (TextUtils.equals(status, "1")) {//成功返回数据，对验证码进行比对
                    // A missing flag defaults to "0", which is the path that expects a code.
                    String flag = json.optString("flag", "0");
                    if (TextUtils.equals(flag, "0")) {
                        String code = json.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The time is stored on receipt, so the 30-minute limit in submitBind
                            // counts from when the reply arrived; a new code for the same number
                            // overwrites both entries.
                            msgPrefs.edit().putString("MSG_CODE_" + phone, code).apply();
                            msgPrefs.edit().putLong("MSG_TIME_" + phone, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("BoundPhoneNumActivity", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {//发送验证码达到上限
                        String code_reach_limit = StringResUtil.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToast(context, code_reach_limit);
                    } else if (TextUtils.equals(flag, "2")) {//手机号码已经绑定其他用户
                        String has_bound_other = StringResUtil.getString(context, R.string.user_phone_has_bound_other);
                        ToastUtil.showToast(context, has_bound_other);
                    } else {
                        // Other flags are only logged; the countdown keeps running.
                        Log.d("BoundPhoneNumActivity", "暂无处理");
                    }
                } else {
                    String get_indentify_code_failed = StringResUtil.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, get_indentify_code_failed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
            }
        } else {
            Log.d("BoundPhoneNumActivity", "data is empty");
        }
    }

    //更新倒计时
    Handler countdownHandler = new Handler() {
        // Drives the countdown one second per message: starting at 60, the 60th message shows 0
        // and reposts, and the 61st, about 61 seconds in, finds 0, swaps the views back and posts
        // nothing more.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {//更新时间
                // Both views must exist; otherwise the message is dropped and the chain ends.
                if (getCodeView != null && countdownView != null) {
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        String get_msg_again = StringResUtil.getString(context, R.string.user_get_indentify_code_again);
                        countdownView.setText(countdownSeconds + get_msg_again);
                        countdownHandler.removeMessages(100);
                        countdownHandler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        getCodeView.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown message so none runs against this screen's views after it is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

}

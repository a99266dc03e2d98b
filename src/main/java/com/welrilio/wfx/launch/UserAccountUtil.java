/*
 * Runs the phone-account flows for the app: requesting SMS verification codes, checking input
 * formats, checking an account on the server, logging in, registering and resetting passwords. One
 * shared instance holds the login type, the login, register and reset result callbacks, the
 * switch-device dialog and a loading dialog that all the flows use. Each network flow builds a
 * JSON parameter string, encrypts it with EncryptUtil and posts it through OkNetUtil. The async
 * reply handler then shows toasts, writes SharedPreferences and passes the server's flag to a
 * ResultCallback where one is set. Codes received from the server are saved per phone number in
 * the "MSG_INDENTIFY_CODE" preferences with a timestamp, and the local code checks compare typed
 * input against that entry inside a 30-minute window.
 */
package com.welrilio.wfx.launch;

import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ToastUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.util.AdClickHelper;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AppController;
import com.welrilio.wfx.app.AppMessageUtils;
import com.welrilio.wfx.app.EventReporter;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountUtil {

    private static UserAccountUtil instance;
    /**
     * checkAccount and resetPassword call init(context) before show; register calls show without
     * init, and sendLoginRequest only dismisses it.
     */
    private final LoadingDialog progressHelper = LoadingDialog.getInstance();
    /**
     * Set through setRegisterCallback and called by register with the server flag for every reply
     * that parses as JSON.
     */
    private ResultCallback registerCallback;
    /**
     * Set through setLoginCallback and called by handleLoginResult with the server flag, on
     * success and on failure alike.
     */
    private ResultCallback loginCallback;
    /**
     * Set through setResetCallback and called by handleResetResponse only when the reply status is
     * "1".
     */
    private ResultCallback resetCallback;
    /**
     * validateLogin reads this as follows: 0 checks the password only, 1 checks the verification
     * code only, 2 checks both, and any other value fails validation.
     */
    private int loginType = 0;
    /**
     * Holds the switch-device dialog last shown, so a new prompt can dismiss the previous one
     * first.
     */
    private Dialog dialog;
    /**
     * Set to true by register when the server reports a successful registration.
     */
    private boolean accountFlag;
    /**
     * Filled from the "email" field of the checkAccount reply.
     */
    private String userName;

    private UserAccountUtil() {

    }

    /**
     * Uses double-checked locking: a first null test without the lock, then a second test inside
     * the class lock, so two threads racing on the first call cannot both create an instance.
     */
    public static UserAccountUtil getInstance() {
        if (instance == null) {
            synchronized (UserAccountUtil.class) {
                if (instance == null) {
                    instance = new UserAccountUtil();
                }
            }
        }
        return instance;
    }


    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAccountFlag(boolean accountFlag) {
        this.accountFlag = accountFlag;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }



    /**
     * 请求验证码
     */
    public void requestIdentifyCode(String phoneNum, int position, ResponseCallback callback, Context context) {
        // If the parameters cannot be built (null context or a JSON error), the method returns
        // without calling either callback method, so the caller gets no reply at all. On success
        // the raw server reply is handed to the callback unchanged. handleIdentifyCodeResponse is
        // the method here that decodes such a reply.
        String originParams = buildIdentifyParams(phoneNum, position, context);
        if (TextUtils.isEmpty(originParams)) {
            Log.d("UserAccountUtil", "未获取到参数");
            return;
        }
        String encryptContent = EncryptUtil.encrypt(originParams);
        OkNetUtil.getInstance().post(CommonData.INDENTIFY_URL, encryptContent, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailed(String error) {
                Log.d("UserAccountUtil", "onFailed info = " + error);
                callback.onFailed(error);
            }
        });
    }

    /**
     * Returns null when context is null or when building the JSON throws. Positions 2 and 3 may
     * also carry the user's rid. For example, position 3 with a logged-in user and rid "57" adds
     * "rid":"57", while rid "0", an empty rid or a logged-out user leaves the field out.
     */
    private String buildIdentifyParams(String num, int position, Context context) {
        if (context == null) {
            return null;
        }
        try {
            JSONObject object = buildBaseParams(context);
            object.put("phoneNum", num);
            object.put("position", position);
            if (position == 3 || position == 2) {
                boolean loginStatus = ChannelIdUtil.getInstance().isLoggedIn(context);
                Log.d("UserAccountUtil", "loginStatus = " + loginStatus);
                if (loginStatus) {
                    String rid = ChannelIdUtil.getInstance().getRid(context);
                    Log.d("UserAccountUtil", "rid = " + rid);
                    if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                        object.put("rid", rid);
                    }
                } else {
                    Log.d("UserAccountUtil", "loginStatus is false");
                }
            }
            return object.toString();
        } catch (Exception e) {
            Log.d("UserAccountUtil", "has exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the device and app fields shared by the verification-code and password-reset
     * requests. A JSONException from put is passed to the caller, which catches it and returns
     * null.
     */
    private JSONObject buildBaseParams(Context context) throws JSONException {
        JSONObject object = new JSONObject();
        AppMessageUtils appMessageUtils = AppMessageUtils.getInstance();
        String aid = com.welrilio.wfx.info.PhoneInfoUser.getAid(context);
        String pkgName = context.getPackageName();
        String model = com.welrilio.wfx.info.PhoneInfoUser.getModel();
        String screen = com.welrilio.wfx.info.PhoneInfoUser.getScreenSize(context);
        int verCode = com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo.getCurrentUseCompVersion(context);
        int appVer = com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo.getApkMainVersion(context);
        int otaVer = appMessageUtils.getOtaVersion();
        int chid = appMessageUtils.getChannelId();
        int subchid = appMessageUtils.getSubChannelId();

        object.put("aid", aid);
        object.put("pkgName", pkgName);
        object.put("model", model);
        object.put("screen", screen);
        object.put("compVer", verCode);
        object.put("mainVer", appVer);
        object.put("otaVer", otaVer);
        object.put("chid", chid);
        object.put("subchid", subchid);
        return object;
    }

    //判断用户帐号是否合法
    public boolean isValidUsername(String username) {
        // Requires 6 to 20 ASCII letters or digits and nothing else. For example, "abc123" passes,
        // "abc12" fails on length and "abc_123" fails on the underscore. The pattern is compiled
        // again on every call.
        String abc = "^[0-9A-Za-z]{6,20}$";
        Pattern usernameRe = Pattern.compile(abc);
        return usernameRe.matcher(username).matches();
    }

    //判断用户密码是否合法
    public boolean isValidPassword(String password) {
        // Uses the same rule as usernames: 6 to 20 ASCII letters or digits.
        String abc = "^[0-9A-Za-z]{6,20}$";
        Pattern passwordRe = Pattern.compile(abc);
        return passwordRe.matcher(password).matches();
    }

    //判断手机号是否合法
    public boolean isValidPhone(String phone) {
        return isPhoneFormat(phone);
    }

    /**
     * 判断是否为手机号
     */
    public boolean isPhoneFormat(String phone) {
        // matches() must cover the whole string, so this accepts exactly 11 digits. For example,
        // "12345678901" passes, while ten digits or a leading "+" fail.
        String pattern = "\\d{11}$";
        return Pattern.compile(pattern).matcher(phone).matches();
    }

    /**
     * 检查账号输入格式是否合法
     */
    public boolean checkPhoneInput(Context context, String account) {
        // The account is checked with the username rule, not the phone rule, so an 11-digit phone
        // number passes because it is 6 to 20 digits.
        if (TextUtils.isEmpty(account) || !isValidUsername(account)) {
            ToastUtil.showRes(context, R.string.user_input_legal_account_phone_number);
            return false;
        }
        return true;
    }

    /**
     * 检查密码输入格式是否合法
     */
    public boolean checkPasswordInput(Context context, String password) {
        // An empty password and a wrongly formed password get separate toasts, and the empty check
        // runs first.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.please_enter_pwd));
            return false;
        } else if (!isValidPassword(password)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_pwd_be_error));
            return false;
        }
        return true;
    }

    /**
     * 提交登录时按登录类型检查输入，不合法时返回-1
     */
    public int validateLogin(Context context, final String accountPhone, String password, String message) {
        // Returns -1 when input is invalid, 3 when a code-only login (type 1) has a matching code,
        // and 1 for a type 0 login with a valid password or a type 2 login with both a valid
        // password and a matching code. For example, type 2 with a good password but an expired
        // code stops at checkIdentifyCode and returns -1. Each failing check shows its own toast
        // before returning.
        int result = -1;
        if (!instance.checkPhoneInput(context, accountPhone))
            return -1;
        int type = instance.getLoginType();
        Log.d("UserAccountUtil", "getLoginType: " + type);
        if (type == 0) {
            if (!instance.checkPasswordInput(context, password))
                return result;
        } else {
            if (type == 1) {
                if (instance.checkIdentifyCode(context, accountPhone, message))
                    result = 3;
                return result;
            }
            // Reached only when type is neither 0 nor 1; for any type other than 2 the
            // short-circuit returns -1 without checking anything further.
            if (type != 2 || !instance.checkPasswordInput(context, password) || !instance.checkIdentifyCode(context, accountPhone, message))
                return result;
        }
        return 1;
    }

    /**
     * 检查验证码合法性
     *
     * @param context 上下文
     */
    public boolean checkIdentifyCode(Context context, String accountPhone, String identifyCode) {
        // An empty code is rejected before the preferences are read. The stored code and time are
        // keyed by the phone number, so they must come from handleIdentifyCodeResponse for the
        // same number.
        if (TextUtils.isEmpty(identifyCode)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_input_indentify_code));
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        String lastCode = preferences.getString("MSG_CODE_" + accountPhone, "");
        long lastTime = preferences.getLong("MSG_TIME_" + accountPhone, 0);
        //30分钟有效期
        int diffTime = (int) ((System.currentTimeMillis() - lastTime) / 1000 / 60);
        Log.d("UserAccountUtil", "diffTime = " + diffTime);
        // lastTime 0 means no code was ever stored for this number. That case skips the expiry
        // toast, and since lastCode is then "" any non-empty input reaches the mismatch toast.
        // After a login, handleLoginResult stores time 1, so the next check always takes the
        // expiry branch.
        if (diffTime > 30 && lastTime != 0) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_get_code_has_died));
            return false;
        } else if (!TextUtils.equals(identifyCode, lastCode)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_get_code_error));
            return false;
        }
        return true;
    }

    //校验用户名是否存在
    public void checkAccount(final Context context, final String account, final boolean isLogin, final ResultCallback callback) {
        // Checks run in order: network, then account format, then parameter building, and each
        // failure returns before the loading dialog is shown. An empty parameter string returns
        // silently, with no toast.
        if (!com.welrilio.wfx.info.PhoneInfoUser.isAvailable(context)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.network_unavailable));
            return;
        }
        if (!checkPhoneInput(context, account))
            return;
        String params = CommonParamsBuilder.getInstance().buildAccountParams(context, account);
        Log.d("UserAccountUtil", "checkAccount: requestParams:" + params + ", " + "\n" + CommonData.switchDeviceUrl);
        if (TextUtils.isEmpty(params))
            return;
        String content = EncryptUtil.encrypt(params);
        progressHelper.init(context);
        progressHelper.show(R.string.checking);
        // This reply is parsed as plain JSON, with no decryption, unlike the login reply.
        OkNetUtil.getInstance().post(CommonData.switchDeviceUrl, content, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String message) {
                Log.d("UserAccountUtil", "onSuccess: response:" + message);
                try {
                    if (!TextUtils.isEmpty(message)) {
                        JSONObject obj = new JSONObject(message);
                        int flag = obj.optInt("flag");
                        int vip = obj.optInt("vip");
                        String email = obj.optString("email");
                        String endTime = obj.optString("endtime");
                        // The user name and both VIP expiry times are saved from every non-empty
                        // reply before the flag is looked at.
                        setUserName(email);
                        String adEndTime = obj.optString("ad_end_time");
                        VipStatusHelper.saveVipValidityTime(context, endTime);
                        VipStatusHelper.saveNoAdVipValidityTime(context, adEndTime);
                        Log.d("UserAccountUtil", "flag: " + flag + "  vip:" + vip);
                        // On the login path a flag of 1 leaves the loading dialog showing; the
                        // success handler in sendLoginRequest dismisses it. Every other case
                        // dismisses it here.
                        if (isLogin) {
                            if (flag != 1) {
                                progressHelper.dismiss();
                            }
                        } else {
                            progressHelper.dismiss();
                        }
                        if (callback != null) {
                            callback.onResult(flag);
                        }
                    } else {
                        progressHelper.dismiss();
                        ToastUtil.showRes(context, R.string.server_exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A JSON parse error is routed to onFailed, which shows the server-exception
                    // toast and clears the user info; clearUserInfo also dismisses the loading
                    // dialog.
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d("UserAccountUtil", "onFailed  info = " + error);
                ToastUtil.showRes(context, R.string.server_exception);
                // A network failure during the account check also wipes the stored profile fields
                // and VIP state, not just the dialog.
                clearUserInfo(context);
            }
        });
    }

    /**
     * 清空用户信息
     */
    public void clearUserInfo(Context context) {
        // The loading dialog is dismissed first because every failure path in this class goes
        // through here. Only nickname, sex, birthday, phone number and the two VIP values are
        // reset. USER_STATUS, USER_NAME and USER_P002 are left as they are.
        progressHelper.dismiss();
        SharedPreferences useInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        ChannelIdUtil channelInstance = ChannelIdUtil.getInstance();
        channelInstance.putString(useInfo, CommonData.USER_NICKNAME, "");
        channelInstance.putInt(useInfo, CommonData.USER_SEX, 0);
        channelInstance.putString(useInfo, CommonData.USER_BIRTHDAY, "");
        channelInstance.putString(useInfo, CommonData.USER_PHONENUMBER, "");
        VipStatusHelper.setVipType(context, 0);
        VipStatusHelper.setUserV002(context, 0);
    }

    /**
     * 处理请求验证码的回调
     */
    public void handleIdentifyCodeResponse(Context context, String message, String phone, int position) {
        String decryptStr = null;
        try {
            // The reply is decoded with PayUtil.xorDecodeWithKey under CommonData.AESKey. If
            // decoding throws, decryptStr stays null and the method returns below without any
            // toast.
            decryptStr = PayUtil.xorDecodeWithKey(message, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserAccountUtil", "exception = " + e.getMessage());
        }
        if (decryptStr == null || TextUtils.isEmpty(decryptStr)) {
            Log.d("UserAccountUtil", "data is empty");
            return;
        }
        try {
            JSONObject obj = new JSONObject(decryptStr);
            // Missing fields default to "0", so a reply without status is treated as a failure. A
            // reply without flag, but with status "1", takes the code-storing branch.
            String status = obj.optString("status", "0");
            String flag = obj.optString("flag", "0");
            Log.d("UserAccountUtil", "status:" + status + "  flag:" + flag);
            if (TextUtils.equals(status, "1")) {
                String code = "";
                // Flag 0 stores the code, flag 1 means the request limit was reached, and flag 2
                // shows "unbound" for position 2 or "already registered" for any other position.
                // Other flags are only logged.
                if (TextUtils.equals(flag, "0")) {
                    code = obj.optString("code");
                    if (TextUtils.isEmpty(code)) {
                        Log.d("UserAccountUtil", "code is empty");
                    } else {
                        Log.d("UserAccountUtil", "code received");
                        SharedPreferences preferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
                        // The code and its receive time go into two separate apply() edits under
                        // keys built from the same phone string. checkIdentifyCode and
                        // validateRegisterInputs read those keys later.
                        preferences.edit().putString("MSG_CODE_" + phone, code).apply();
                        preferences.edit().putLong("MSG_TIME_" + phone, System.currentTimeMillis()).apply();
                    }
                } else if (TextUtils.equals(flag, "1")) {
                    ToastUtil.showRes(context, R.string.user_get_code_reach_limit);
                } else if (TextUtils.equals(flag, "2")) {
                    ToastUtil.showRes(context, position == 2 ? R.string.user_phone_num_un_bound : R.string.has_register);
                } else Log.d("UserAccountUtil", "暂无处理");
            } else {
                ToastUtil.showRes(context, R.string.user_get_indentify_code_failed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("UserAccountUtil", "exception = " + e.getMessage());
        }
    }

    /**
     * 登录到服务端
     */
    public void login(final Context context, final String account, final String password, final int rsn) {
        // rsn is passed through to the login parameters. showSwitchDeviceDialog calls this again
        // with rsn 2. If parameters cannot be built, the user gets a server-exception toast and
        // the stored profile is cleared.
        Log.d("UserAccountUtil", "toLoginServer start");
        String params = CommonParamsBuilder.getInstance().buildLoginParams(context, account, password, rsn);
        if (TextUtils.isEmpty(params)) {
            Log.d("UserAccountUtil", "requestParams is empty");
            ToastUtil.showRes(context, R.string.server_exception);
            clearUserInfo(context);
            return;
        }
        sendLoginRequest(context, params, account, password);
    }

    /**
     * 发送登录请求
     */
    private void sendLoginRequest(final Context context, final String params, final String account, final String password) {
        // Unlike checkAccount and register, the login reply is decrypted with EncryptUtil.decrypt
        // under CommonData.AESKey before it is parsed.
        String content = EncryptUtil.encrypt(params);
        Log.d("UserAccountUtil", "loginUrl : " + CommonData.loginUrl);
        OkNetUtil.getInstance().post(CommonData.loginUrl, content, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String message) {
                // The dialog is dismissed as soon as any reply arrives, including the one left
                // showing by checkAccount on its login path.
                progressHelper.dismiss();
                Log.d("UserAccountUtil", "response = " + message);
                String response = "";
                try {
                    response = EncryptUtil.decrypt(message, CommonData.AESKey);
                    Log.d("UserAccountUtil", "AES content = " + response);
                    if (TextUtils.isEmpty(response)) {
                        // An empty decrypted body or a decryption error calls onFailed directly
                        // and returns, so the JSON step never runs.
                        onFailed("content is empty");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("UserAccountUtil", "AES exception = " + e.getMessage());
                    onFailed(e.getMessage());
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    int od = obj.optInt("od");
                    // "od" equal to 1 asks the user to confirm a device switch instead of
                    // finishing the login. Any other value, including a missing field (0), goes to
                    // normal result handling.
                    if (od == 1) {
                        showSwitchDeviceDialog(context, account, password);
                    } else {
                        handleLoginResult(context, obj, account, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("UserAccountUtil", "json exception");
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d("UserAccountUtil", "onFailed info = " + error);
                ToastUtil.showRes(context, R.string.server_exception);
                clearUserInfo(context);
            }
        });
    }

    public void setLoginCallback(ResultCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setRegisterCallback(ResultCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    public void setResetCallback(ResultCallback resetCallback) {
        this.resetCallback = resetCallback;
    }

    /**
     * 做登录后的处理
     */
    private void handleLoginResult(final Context context, JSONObject obj, String account, String password) {
        // Flag 1 is success, 2 means the account is not registered, 3 means a wrong account or
        // password, and anything else is a server error. Every non-success branch clears the
        // profile.
        int flag = obj.optInt("flag");
        Log.d("UserAccountUtil", "flag = " + flag);
        if (flag == 1) {
            ChannelIdUtil channelInstance = ChannelIdUtil.getInstance();
            SharedPreferences useInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            SharedPreferences identifyInfo = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
            // The login state is written with commitBoolean, while the remaining values go through
            // putBoolean or putString and apply().
            channelInstance.commitBoolean(useInfo, CommonData.USER_STATUS, true);
            // Storing time 1, rather than removing the entry, makes checkIdentifyCode and
            // validateRegisterInputs see lastTime != 0 with a huge age, so the used code counts as
            // expired.
            identifyInfo.edit().putLong("MSG_TIME_" + account, 1).apply();//使已用过的验证码失效
            VipStatusHelper.initUserInfoForBI(context);
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.login_success));
            channelInstance.putBoolean(useInfo, "SWITCH_ACCOUNT", true);
            //未登录时设置的应用锁密码迁移到登录的帐号下
            SharedPreferences sp = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
            // When USER_NAME is missing or equal to "no_username", the lock password saved under
            // "lockPass_no_username" is read before the account name is stored.
            String user_name = "";
            String userNamePoss = useInfo.getString("USER_NAME", "no_username");
            if ("no_username".equals(userNamePoss)) {
                user_name = sp.getString("lockPass_" + userNamePoss, "");
            }
            channelInstance.putString(useInfo, "USER_NAME", account);
            // The name is read back after the put. The saved lock value is copied to
            // "lockPass_<name>" only when that key is still empty, so an existing lock password
            // for the account is kept.
            if (!TextUtils.isEmpty(user_name)) {
                String	userName = useInfo.getString("USER_NAME", "no_username");
                if(TextUtils.isEmpty(sp.getString("lockPass_" + userName, ""))) {
                    sp.edit().putString("lockPass_" + userName, user_name).apply();
                }
            }
            channelInstance.putString(useInfo, "USER_P002", password);
            CommonParamsBuilder.saveLoginResult(context, obj);
            useInfo.edit().putBoolean("OFFLINE_NOTICE", false).apply();
            // AppController init and start run on a background thread through initAppAfterLogin,
            // so the success path returns without waiting for them.
            ThreadUtil.runOnBackground(() -> initAppAfterLogin(context));

            LoginNotifier.notifyLogin(context);
        } else if (flag == 2) {
            ToastUtil.showRes(context, R.string.account_no_register);
            clearUserInfo(context);
        } else if (flag == 3) {
            ToastUtil.showRes(context, R.string.check_account_pwd);
            clearUserInfo(context);
        } else {
            ToastUtil.showRes(context, R.string.server_exception);
            clearUserInfo(context);
        }
        // The callback gets the raw flag for every outcome, after the toasts and preference
        // changes above have been made.
        if (loginCallback != null) {
            loginCallback.onResult(flag);
        }
    }

    /**
     * init(context) must come before start() on the shared controller.
     */
    private static void initAppAfterLogin(Context context) {
        AppController appController = AppController.getInstance();
        appController.init(context);
        appController.start();
    }

    private void showSwitchDeviceDialog(final Context context, final String account, final String password) {
        // Dismisses any earlier prompt first, so at most one switch-device dialog is tracked in
        // the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogBuilder.create(context, StringResUtil.getString(context, R.string.notice_to_switch_device), false,
                StringResUtil.getString(context, R.string.user_login), StringResUtil.getString(context, R.string.dialog_cancel),
                new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        Log.d("UserAccountUtil", "click left");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        //确认后以rsn=2重新登录
                        login(context, account, password, 2);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("UserAccountUtil", "click right");
                    }
                });
        // Null checks cover a DialogBuilder.create that returns nothing. Making the dialog
        // non-cancelable means the user has to pick one of the two buttons.
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /*
     * 检查网络以及手机号、密码、验证码等注册输入是否合法，合法则return true
     */
    public boolean validateRegisterInputs(Context context, String phone, String password, String code) {
        // Checks run in a fixed order, and only the first one that fails shows a toast. The method
        // returns true only when every check passes. The length check comes before the character
        // check, so "abc" gets the length toast, while "abc_123" passes the length check and gets
        // the password_group toast. The code is checked against the stored code and its time in
        // the same way as checkIdentifyCode.
        if (!com.welrilio.wfx.info.PhoneInfoUser.isAvailable(context)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.network_unavailable));
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_input_phone_number));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showRes(context, R.string.please_set_password);
        } else if (!TextUtils.isEmpty(password) && (password.length() < 6 || password.length() > 20)) {
            ToastUtil.showRes(context, R.string.account_password_length);
        } else if (!isValidPhone(phone)) {
            ToastUtil.showRes(context, R.string.user_input_legal_phone_number);
        } else if (!isValidPassword(password)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.password_group));
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_input_indentify_code));
        } else {
            SharedPreferences preferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
            String lastCode = preferences.getString("MSG_CODE_" + phone, "");
            long lastTime = preferences.getLong("MSG_TIME_" + phone, 0);
            //30分钟有效期
            int diffTime = (int) ((System.currentTimeMillis() - lastTime) / 1000 / 60);
            Log.d("UserAccountUtil", "diffTime = " + diffTime);
            // The same truncated-minute rule as in checkIdentifyCode: more than 30 whole minutes
            // since a stored code counts as expired.
            if (diffTime > 30 && lastTime != 0) {
                ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_get_code_has_died));
            } else if (!TextUtils.equals(code, lastCode)) {
                ToastUtil.showText(context, StringResUtil.getString(context, R.string.user_get_code_error));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 注册请求
     */
    public void register(final  Context context, final String phone, final String password) {
        // Always sends rsn 1. If parameters are empty it shows a toast and returns before the
        // loading dialog is shown.
        Log.d("UserAccountUtil", "toserver start");
        String params = buildRequestParams(context, phone, password, 1);
        if (TextUtils.isEmpty(params)) {
            Log.d("UserAccountUtil", "requestParams is empty");
            ToastUtil.showRes(context, R.string.server_exception);
            return;
        }
        progressHelper.show(R.string.user_registering);
        String content = EncryptUtil.encrypt(params);
        // The registration reply is parsed as plain JSON, with no decryption.
        OkNetUtil.getInstance().post(CommonData.registerUrl, content, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String message) {
                progressHelper.dismiss();
                Log.d("UserAccountUtil", "onsuccess = " + message);
                if (!TextUtils.isEmpty(message)) {
                    try {
                        JSONObject obj = new JSONObject(message);
                        int flag = obj.optInt("flag");
                        Log.d("UserAccountUtil", "flag = " + flag);
                        // A new account is stored with USER_STATUS false, together with its
                        // password, name and phone. A push registration and a
                        // completed-registration event are also sent.
                        if (flag == 1) {//注册成功
                            AdClickHelper.registerPush(context, AdClickHelper.getPushToken(context), new AdClickHelper.PushCallback() {
                                @Override
                                public void onSuccess(String info) {
                                    Log.d("UserAccountUtil", "pushRegist onSuccess: " + info);
                                }
                            });
                            VipStatusHelper.initUserInfoForBI(context);
                            obj.optInt("rid");
                            String suc = StringResUtil.getString(context, R.string.user_register_success);
                            ToastUtil.showText(context, suc);
                            SharedPreferences useInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            ChannelIdUtil channelInstance = ChannelIdUtil.getInstance();
                            channelInstance.putBoolean(useInfo, CommonData.USER_STATUS, false);
                            channelInstance.putString(useInfo, "USER_P002", password);
                            channelInstance.putString(useInfo, "USER_NAME", phone);
                            channelInstance.putString(useInfo, CommonData.USER_PHONENUMBER,phone);
                            EventReporter.getInstance().start().setName("完成注册").setId(9000).send(context);
                            setAccountFlag(true);
                        } else if (flag == 2) {//帐号已存在
                            ToastUtil.showRes(context, R.string.has_register);

                        } else {//注册失败
                            ToastUtil.showRes(context, R.string.server_exception);
                        }
                        // Called for every reply that parses, including flag 2 and unknown flags.
                        // It is not called for empty replies, JSON errors or network failures.
                        if (registerCallback != null) {
                            registerCallback.onResult(flag);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("UserAccountUtil", "json exception");
                        String err = StringResUtil.getString(context, R.string.server_exception);
                        ToastUtil.showText(context, err);
                    }
                } else {
                    Log.d("UserAccountUtil", "服务器返回为空");
                    String err = StringResUtil.getString(context, R.string.server_exception);
                    ToastUtil.showText(context, err);
                }
            }

            @Override
            public void onFailed(String error) {
                progressHelper.dismiss();
                Log.d("UserAccountUtil", "failed = " + error);
                String err = StringResUtil.getString(context, R.string.server_exception);
                ToastUtil.showText(context, err);
            }
        });
    }

    /**
     * 构建请求的参数体
     */
    private String buildRequestParams(Context context, String user, String pass, int rsn) {
        // The request objects only gather values, which are then copied one by one into a flat
        // JSON object. phoneNumber is always sent as "".
        RegisterRequest requestBody = new RegisterRequest();
        requestBody.appInfo = new AppInfo();
        requestBody.deviceInfo = new DeviceInfo();
        requestBody.userInfo = new UserInfo();
        AppMessageUtils appMessageUtils = AppMessageUtils.getInstance();

        requestBody.userInfo.userName = user;
        requestBody.userInfo.password = pass;
        requestBody.userInfo.phoneNumber = "";

        requestBody.appInfo.channelId = appMessageUtils.getChannelId();
        requestBody.appInfo.subChannelId = appMessageUtils.getSubChannelId();
        requestBody.appInfo.packageName = context.getPackageName();

        requestBody.deviceInfo.aid = com.welrilio.wfx.info.PhoneInfoUser.getAid(context);
        requestBody.deviceInfo.androidVersion = com.galtenor.kxqp.network.NetworkUtil.getRelease();
        requestBody.deviceInfo.sdkVersion = com.welrilio.wfx.info.PhoneInfoUser.getSdkVersion();
        requestBody.deviceInfo.model = com.welrilio.wfx.info.PhoneInfoUser.getModel();
        requestBody.deviceInfo.screen = com.welrilio.wfx.info.PhoneInfoUser.getScreenSize(context);
        requestBody.deviceInfo.netType = com.galtenor.kxqp.network.NetworkUtil.getNetworkType(context);
        requestBody.deviceInfo.memInfo = appMessageUtils.getMemoryInfo();
        // Reads the "userInfo" preferences file. File names are case-sensitive, so this is a
        // different file from "USERINFO" used elsewhere in this class. uid is added only when it
        // is non-empty.
        String uid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);

        JSONObject c = new JSONObject();
        try {
            c.put("userName", requestBody.userInfo.userName);
            c.put("pwd", requestBody.userInfo.password);
            c.put("phoneNumber", requestBody.userInfo.phoneNumber);
            c.put("chid", requestBody.appInfo.channelId);
            c.put("subchid", requestBody.appInfo.subChannelId);
            c.put("pkgName", requestBody.appInfo.packageName);
            c.put("aid", requestBody.deviceInfo.aid);
            c.put("andVer", requestBody.deviceInfo.androidVersion);
            c.put("sdkVer", requestBody.deviceInfo.sdkVersion);
            c.put("model", requestBody.deviceInfo.model);
            c.put("screen", requestBody.deviceInfo.screen);
            c.put("netType", requestBody.deviceInfo.netType);
            c.put("memInfo", requestBody.deviceInfo.memInfo);
            // The fields after this line are put on the object returned by addCommonParams, and
            // that object is what gets serialized.
            JSONObject obj = appMessageUtils.addCommonParams(context, c);
            obj.put("rsn", rsn);
            obj.put("issl", "0");
            obj.put("vercode", com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo.getCurrentApkVersion(context));
            obj.put("vername", com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo.getApkVersionName(context));
            if (!TextUtils.isEmpty(uid))
                obj.put("uid", uid);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("UserAccountUtil", "获取参数异常");
            // Returns "" rather than null on a JSON error; register treats both as empty.
            return "";
        }
    }

    /**
     * Adds the phone and new password to the base device parameters. Returns null if a put throws.
     */
    private String buildResetParams(Context context, String phone, String password) {
        try {
            JSONObject c = buildBaseParams(context);
            c.put("phoneNum", phone);
            c.put("pwd", password);
            return c.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No input validation is done here, and the reply is parsed as plain JSON. An empty reply goes
     * through onFailed, which dismisses the dialog and shows the server-exception toast.
     */
    public void resetPassword(final Context context, final String phone, final String password) {
        progressHelper.init(context);
        progressHelper.show(R.string.user_pwd_resetting);
        String content = EncryptUtil.encrypt(buildResetParams(context, phone, password));
        OkNetUtil.getInstance().post(CommonData.GETBACKPWD_URL, content, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String message) {
                Log.d("UserAccountUtil", "response = " + message);
                progressHelper.dismiss();
                if (!TextUtils.isEmpty(message)) {
                    handleResetResponse(context, message, phone, password);
                } else {
                    onFailed("response is empty");
                }
            }

            @Override
            public void onFailed(String error) {
                progressHelper.dismiss();
                Log.d("UserAccountUtil", "onFailed = " + error);
                ToastUtil.showRes(context, R.string.server_exception);
            }
        });
    }

    /**
     * Only status "1" looks at the flag. Flag 1 saves the phone and new password, flag 2 means the
     * number is unbound, and flag 3 shows its own message. A non-numeric flag makes parseInt
     * throw, so the catch shows a server-exception toast and the callback is skipped.
     */
    private void handleResetResponse(Context context, String message, String phone, String password) {
        try {
            JSONObject obj = new JSONObject(message);
            String status = obj.optString("status");
            String flag = obj.optString("flag");
            Log.d("UserAccountUtil", "status = " + status + ", flag = " + flag);
            if (TextUtils.equals(status, "1")) {
                //status等于1表示接口返回成功
                if (TextUtils.equals(flag, "1")) {
                    //修改密码成功，保存至配置文件中
                    ToastUtil.showRes(context, R.string.user_pwd_reset_success);
                    SharedPreferences useInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    ChannelIdUtil.getInstance().putString(useInfo, CommonData.USER_PHONENUMBER, phone);
                    ChannelIdUtil.getInstance().putString(useInfo, "USER_P002", password);
                } else if (TextUtils.equals(flag, "2")) {
                    ToastUtil.showRes(context, R.string.user_phone_num_un_bound);
                } else if (TextUtils.equals(flag, "3")) {
                    ToastUtil.showRes(context, R.string.user_pwd_reset_sample);
                } else {
                    ToastUtil.showRes(context, R.string.server_exception);
                }
                if (resetCallback != null) {
                    resetCallback.onResult(Integer.parseInt(flag));
                }
            } else {
                ToastUtil.showRes(context, R.string.server_exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserAccountUtil", "exception = " + e.getMessage());
            ToastUtil.showText(context, StringResUtil.getString(context, R.string.server_exception));
        }
    }

    /**
     * code is the server's flag from the login, register or reset reply, or from checkAccount.
     */
    public interface ResultCallback {
        void onResult(int code);
    }

    /**
     * onSuccess gets the raw server reply string, which has not been decoded.
     */
    public interface ResponseCallback {
        void onSuccess(String content);
        void onFailed(String error);
    }
}

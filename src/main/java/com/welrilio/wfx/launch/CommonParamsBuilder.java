package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the plain JSON parameters of the account requests (device and app fields plus the
 * signed-in user from the "USERINFO" preferences), saves a login reply and clears the local user.
 * Callers encrypt the text before sending it.
 */
public class CommonParamsBuilder {

    private static final String TAG = "CommonParamsBuilder";
    private static final String USER_PREFS = "USERINFO";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_PASSWORD = "USER_P002";
    private static final String KEY_USER_ID = "USER_ID";
    private static final String NO_USER = "no_username";

    private static volatile CommonParamsBuilder instance;

    private CommonParamsBuilder() {
    }

    public static CommonParamsBuilder getInstance() {
        if (instance == null) {
            synchronized (CommonParamsBuilder.class) {
                if (instance == null) {
                    instance = new CommonParamsBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * The stored user (name, password, rid, signed-in flag) with the device fields, for the user
     * status requests; "" when it cannot be built.
     */
    public String build(SharedPreferences userPrefs, Context context) {
        if (context == null) {
            return "";
        }
        if (userPrefs == null) {
            userPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        }
        try {
            JSONObject json = baseParams(context);
            String userName = userPrefs.getString(KEY_USER_NAME, "");
            json.put("userName", NO_USER.equals(userName) ? "" : userName);
            json.put("pwd", userPrefs.getString(KEY_PASSWORD, ""));
            json.put("rid", userPrefs.getInt(KEY_USER_ID, 0));
            json.put("login", userPrefs.getBoolean(CommonData.USER_STATUS, false) ? 1 : 0);
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "build: " + e);
            return "";
        }
    }

    /** Same as {@link #build(SharedPreferences, Context)}. */
    public String getUserParams(SharedPreferences userPrefs, Context context) {
        return build(userPrefs, context);
    }

    /** Parameters of a request about one account (e.g. whether it exists); "" on failure. */
    public String buildAccountParams(Context context, String account) {
        try {
            JSONObject json = baseParams(context);
            json.put("userName", account);
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "buildAccountParams: " + e);
            return "";
        }
    }

    /**
     * Parameters of a login; rsn 2 asks the server to move the account to this device. "" on
     * failure.
     */
    public String buildLoginParams(Context context, String account, String password, int rsn) {
        try {
            JSONObject json = baseParams(context);
            json.put("userName", account);
            json.put("pwd", password);
            json.put("rsn", rsn);
            json.put("issl", "0");
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "buildLoginParams: " + e);
            return "";
        }
    }

    /**
     * Parameters of a request about a phone number of the signed-in user; callers add their own
     * fields. type -1 means none.
     */
    public JSONObject build(Context context, String phone, int type) throws JSONException {
        JSONObject json = baseParams(context);
        SharedPreferences userPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        String userName = userPrefs.getString(KEY_USER_NAME, "");
        json.put("userName", NO_USER.equals(userName) ? "" : userName);
        json.put("rid", userPrefs.getInt(KEY_USER_ID, 0));
        json.put("phoneNum", phone == null ? "" : phone);
        json.put("type", type);
        return json;
    }

    /**
     * Keeps what a successful login reply says about the user: rid, VIP type, validity times and
     * profile fields; fields the reply lacks are left as they are.
     */
    public static void saveLoginResult(Context context, JSONObject result) {
        if (context == null || result == null) {
            return;
        }
        SharedPreferences userPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        putIfPresent(editor, result, "nickname", CommonData.USER_NICKNAME);
        putIfPresent(editor, result, "birthday", CommonData.USER_BIRTHDAY);
        putIfPresent(editor, result, "phoneNumber", CommonData.USER_PHONENUMBER);
        putIfPresent(editor, result, "email", CommonData.USER_EMAIL);
        if (result.has("sex")) {
            editor.putInt(CommonData.USER_SEX, result.optInt("sex"));
        }
        editor.apply();
        if (result.has("rid")) {
            VipStatusHelper.setUserId(context, result.optInt("rid"));
        }
        if (result.has("vip")) {
            VipStatusHelper.setVipType(context, result.optInt("vip"));
        }
        if (result.has("endtime")) {
            VipStatusHelper.saveVipValidityTime(context, result.optString("endtime"));
        }
        if (result.has("ad_end_time")) {
            VipStatusHelper.saveNoAdVipValidityTime(context, result.optString("ad_end_time"));
        }
    }

    /**
     * Signs the local user out: login flag, name, password, rid, profile and VIP state are reset,
     * and the offline notice is cleared.
     */
    public void clearLocalUser(SharedPreferences userPrefs, Context context) {
        if (context == null) {
            return;
        }
        if (userPrefs == null) {
            userPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        }
        userPrefs.edit()
                .putBoolean(CommonData.USER_STATUS, false)
                .putString(KEY_USER_NAME, NO_USER)
                .putString(KEY_PASSWORD, "")
                .putString(CommonData.USER_NICKNAME, "")
                .putInt(CommonData.USER_SEX, 0)
                .putString(CommonData.USER_BIRTHDAY, "")
                .putString(CommonData.USER_PHONENUMBER, "")
                .putString(CommonData.USER_EMAIL, "")
                .putBoolean("OFFLINE_NOTICE", false)
                .commit();
        ChannelIdUtil.getInstance().setUserId(context, 0);
        VipStatusHelper.setVipType(context, 0);
    }

    private static void putIfPresent(SharedPreferences.Editor editor, JSONObject result, String field, String key) {
        String value = result.optString(field, null);
        if (result.has(field) && !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
            editor.putString(key, value);
        }
    }

    /** Device and app fields every request carries. */
    private static JSONObject baseParams(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("aid", PhoneInfoUser.getAid(context));
        json.put("pkgName", context.getPackageName());
        json.put("model", Build.MODEL);
        json.put("screen", PhoneInfoUser.getScreenSize(context));
        json.put("chid", DualaidApkInfo.getMainChannelId(context));
        json.put("subchid", DualaidApkInfo.getSubChannelId(context));
        json.put("vercode", DualaidApkInfo.getCurrentApkVersion(context));
        json.put("vername", DualaidApkInfo.getApkVersionName(context));
        return json;
    }
}

package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ChannelIdUtil;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's user as the pay and web pages need it: sign-in state, the user id (the rid the server
 * knows the signed-in user by, "0" when none), the install's token (the uuid the server issued to
 * this device) and the base parameters every pay order carries.
 */
public class UserManager {

    private static final String TAG = "UserManager";
    private static final UserManager INSTANCE = new UserManager();

    private volatile String uid;
    private volatile String token;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /** Reads the user id and token as they are stored now. */
    public void loadUser(Context context) {
        if (context == null) {
            return;
        }
        uid = ChannelIdUtil.getInstance().getUserId(context);
        token = DualaidApkInfo.getUuid(context);
    }

    /** The user id read by the last loadUser; null before the first. */
    public String getUid() {
        return uid;
    }

    public String getUid(Context context) {
        loadUser(context);
        return uid;
    }

    /** The install's token read by the last loadUser; "" when the server has issued none yet. */
    public String getToken() {
        return token;
    }

    public boolean isLoggedIn(Context context) {
        return ChannelIdUtil.getInstance().isLogin(context);
    }

    /** Base parameters of an Alipay order of the user with the given rid. */
    public JSONObject getAliBaseParams(Context context, String channelId) {
        return buildBaseParams(context, channelId);
    }

    /** Base parameters of a WeChat Pay order of the user with the given rid. */
    public JSONObject getWxBaseParams(String channelId) {
        return buildBaseParams(ContextHolder.getContext(), channelId);
    }

    private JSONObject buildBaseParams(Context context, String channelId) {
        JSONObject params = new JSONObject();
        try {
            params.put("rid", TextUtils.isEmpty(channelId) ? "0" : channelId);
            if (context != null) {
                params.put("pkgName", context.getPackageName());
                params.put("aid", PhoneInfoUser.getAid(context));
                params.put("uuid", DualaidApkInfo.getUuid(context));
                params.put("vc", DualaidApkInfo.getCurrentApkVersion(context));
                params.put("vn", DualaidApkInfo.getApkVersionName(context));
                params.put("chid", DualaidApkInfo.getMainChannelId(context));
                params.put("subchid", DualaidApkInfo.getSubChannelId(context));
            }
        } catch (JSONException e) {
            Log.w(TAG, "buildBaseParams", e);
        }
        return params;
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.model.WechatTipsBean;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.Gson;
import com.welrilio.wfx.app.net.ServerUrlBuilder;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the server's notice shown before a WeChat clone starts and keeps the last reply in
 * "user_phone_info" (wechat_start_tips, fetched at wechat_tips_time).
 */
public class WechatTipsRepository {

    public static final WechatTipsRepository INSTANCE = new WechatTipsRepository();

    private static final String TAG = "WechatTipsRepository";
    private static final String SP_FILE = "user_phone_info";
    private static final String URL_PATH = "config/wechatTips";

    private WechatTipsRepository() {
    }

    /**
     * Asks the server for the notice, blocking; not for the main thread. A good reply is cached
     * and returned; without one the cached notice (or null) is returned.
     */
    public WechatTipsBean fetchWechatTips(Context context) {
        String result = null;
        try {
            JSONObject param = new JSONObject();
            param.put("pkgname", context.getPackageName());
            param.put("vc", DualaidApkInfo.getCurrentApkVersion(context));
            param.put("chid", DualaidApkInfo.getMainChannelId(context));
            result = HttpUtil.postWithDefaultTimeout(ServerUrlBuilder.build(URL_PATH),
                    EncryptUtil.encryptToBase64(param.toString()));
        } catch (JSONException e) {
            LogUtil.e(TAG, "fetchWechatTips: " + e.getMessage());
        }
        LogUtil.d(TAG, "fetchWechatTips: result = " + result);
        WechatTipsBean bean = parse(result);
        if (bean != null) {
            SpHelper.put(context, SP_FILE, "wechat_start_tips", result);
            SpHelper.put(context, SP_FILE, "wechat_tips_time", System.currentTimeMillis());
            return bean;
        }
        return parse(SpHelper.get(context, SP_FILE, "wechat_start_tips", ""));
    }

    private static WechatTipsBean parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, WechatTipsBean.class);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "parse: " + e.getMessage());
            return null;
        }
    }
}

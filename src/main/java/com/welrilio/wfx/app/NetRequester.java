package com.welrilio.wfx.app;

import android.content.Context;
import android.util.Log;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.welrilio.wfx.app.net.ServerUrlBuilder;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's small numbered user requests (e.g. 3 = give up the random coupon) to the
 * backend's user-request endpoint: the request type with the app, device and user fields,
 * encrypted; the plain JSON reply goes to the callback on the main thread.
 */
public class NetRequester {

    private static final String TAG = "NetRequester";
    /** The endpoint, under CommonData's base URL. */
    private static final String REQUEST_PATH = "user/request";

    private static volatile NetRequester instance;

    private NetRequester() {
    }

    public static NetRequester getInstance() {
        if (instance == null) {
            synchronized (NetRequester.class) {
                if (instance == null) {
                    instance = new NetRequester();
                }
            }
        }
        return instance;
    }

    public void post(Context context, int type, OkNetUtil.Callback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("pkgName", context.getPackageName());
            json.put("vc", DualaidApkInfo.getCurrentApkVersion(context));
            json.put("chid", DualaidApkInfo.getMainChannelId(context));
            json.put("subchid", DualaidApkInfo.getSubChannelId(context));
            json.put("aid", PhoneInfoUser.getAid(context));
            json.put("uid", ChannelIdUtil.getInstance().getUserId(context));
            json.put("rid", ChannelIdUtil.getInstance().getRid(context));
        } catch (JSONException e) {
            Log.w(TAG, "post: " + type, e);
        }
        Log.d(TAG, "post: " + json);
        String url = ServerUrlBuilder.build(REQUEST_PATH);
        OkNetUtil.getInstance().post(url, EncryptUtil.encrypt(json.toString()), callback);
    }
}

package com.welrilio.wfx.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.model.MainPkgInfoBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.welrilio.wfx.launch.CommonParamsBuilder;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.PayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server requests of the 32/64-bit handling: the ABI config, the assistant package and the
 * main package of the other ABI, and the VIP price list. Blocking; call off the main thread.
 * VersionManagerExtend does the ABI requests and stores what they return.
 */
public class ServerApi {

    private static final ServerApi INSTANCE = new ServerApi();

    public static ServerApi getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the encrypted user parameters with the price type to the price URL and returns the
     * reply as sent (the goods list, xor-encoded with CommonData.AESKey); a non-empty reply is also
     * stored for PayUtil.getVipPrice. Null when the request failed, "" when there are no parameters.
     */
    public String requestVipPrice(int type) {
        Context context = ContextHolder.getApp();
        SharedPreferences userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String params = CommonParamsBuilder.getInstance().build(userPrefs, context);
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(params);
            json.put("type", type);
            params = json.toString();
        } catch (JSONException e) {
            Log.d("ServerApi", "requestVipPrice: " + e);
        }
        String url = CommonData.getBaseUrl() + "pay/vipPrice";
        String result = OkNetUtil.post(url, EncryptUtil.encrypt(params));
        Log.d("ServerApi", "requestVipPrice: result = " + result);
        if (!TextUtils.isEmpty(result)) {
            PayUtil.saveVipPrice(context, result);
        }
        return result;
    }

    /** Pulls the main package of the given ABI (32 or 64); null when the request failed. */
    public static MainPkgInfoBean fetchMainPkgInfo(Context context, int abi) {
        return VersionManagerExtend.pullMainPkgInfo(context, abi);
    }

    /** Pulls the ABI config (with the 32-bit package list when need32Pkg); true when stored. */
    public static boolean requestAbiConfig(Context context, boolean need32Pkg) {
        return VersionManagerExtend.pullAbiConfig(context, need32Pkg);
    }

    /** Pulls the ABI config; true when stored. */
    public static boolean fetchAbiConfig(Context context) {
        return VersionManagerExtend.pullAbiConfigDefault(context);
    }

    /** Pulls the assistant package info; true when stored. */
    public static boolean fetchAssistantInfo(Context context) {
        return VersionManagerExtend.pullAssistantInfo(context);
    }
}

package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.CommonParamsBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's share code and share text (kept in the "alipay" preferences) and the requests that
 * register an inviter's share code.
 */
public class ShareManager {

    private static final String TAG = "ShareManager";
    private static final String PREFS = "alipay";
    private static final String KEY_SHARE_CODE = "share_code";
    private static final String KEY_SHARE_TEXT = "share_text";
    /** XOR key of the share requests (the pay requests' key). */
    private static final String KEY = "lylptpay";

    private static volatile ShareManager instance;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The XOR key the share request data is encoded with. */
    public String getKey() {
        return KEY;
    }

    /** The user's own share code; "" when the server has not given one yet. */
    public String getShareCode(Context context) {
        return prefs(context).getString(KEY_SHARE_CODE, "");
    }

    /** The text shared with the user's code; "" when the server has not given one yet. */
    public String getShareText(Context context) {
        return prefs(context).getString(KEY_SHARE_TEXT, "");
    }

    /** Whether a code can be sent now: the network must be up (a toast says so otherwise). */
    public boolean canSubmit(Context context) {
        if (!PhoneInfoUser.isAvailable(context)) {
            ToastUtil.showToast(context, R.string.network_unavailable);
            return false;
        }
        return true;
    }

    /**
     * A result holding the request of {@code type} for the inviter's code {@code otherCode}: the
     * signed-in user and device fields, the code and the type.
     */
    public ShareCodeResult createShareResult(Context context, String otherCode, String type) throws JSONException {
        JSONObject json = new JSONObject(CommonParamsBuilder.getInstance().build(
                context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context));
        json.put("code", otherCode);
        json.put("type", type);
        Log.d(TAG, "createShareResult: type " + type);
        return new ShareCodeResult(type, json.toString());
    }
}

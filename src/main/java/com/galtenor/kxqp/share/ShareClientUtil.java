package com.galtenor.kxqp.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.pay.share.ShareCodeResult;
import com.galtenor.kxqp.pay.share.ShareManager;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.welrilio.wfx.launch.PayUtil;

import org.json.JSONObject;

/**
 * Fetches the user's own share code and share text from the server and keeps them where
 * {@link ShareManager} reads them.
 */
public class ShareClientUtil {

    private static final String TAG = "ShareClientUtil";
    /** Request type of the user's own share info (the share requests' "type" field). */
    private static final String TYPE_SHARE_INFO = "1";
    /** ShareManager's store: preferences file and keys. */
    private static final String PREFS = "alipay";
    private static final String KEY_SHARE_CODE = "share_code";
    private static final String KEY_SHARE_TEXT = "share_text";

    private ShareClientUtil() {
    }

    /** The server endpoint answering the user's share info. */
    public static String getShareInfoUrl() {
        return CommonData.getBaseUrl() + "share/info";
    }

    /**
     * Posts the user's request (user and device fields, XOR-encoded like the other share requests)
     * without blocking; the callback gets the server's reply on the main thread.
     */
    public static void fetchToServerForShareInfo(Context context, OkNetUtil.Callback callback) {
        String body;
        try {
            ShareCodeResult request = ShareManager.getInstance().createShareResult(context, "", TYPE_SHARE_INFO);
            body = PayUtil.xorEncodeWithKey(request.getData(TYPE_SHARE_INFO), ShareManager.getInstance().getKey());
        } catch (Exception e) {
            Log.d(TAG, "fetchToServerForShareInfo: " + e);
            callback.onFailed(e.getMessage());
            return;
        }
        OkNetUtil.getInstance().post(getShareInfoUrl(), body, callback);
    }

    /**
     * Reads the server's reply {"code": share code, "text": share text}; a reply that is not such
     * JSON gives a result with neither.
     */
    public static ShareCodeResult getShareInfo(String result) {
        ShareCodeResult info = new ShareCodeResult();
        if (TextUtils.isEmpty(result)) {
            return info;
        }
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String text = object.optString("text");
            if (!TextUtils.isEmpty(code)) {
                info.setCode(code);
            }
            if (!TextUtils.isEmpty(text)) {
                info.setMessage(text);
            }
        } catch (Exception e) {
            Log.d(TAG, "getShareInfo: not JSON: " + result);
        }
        return info;
    }

    /** Keeps the share code and text of the result (those it has) for ShareManager. */
    public static void saveData(Context context, ShareCodeResult result) {
        if (result == null) {
            return;
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (!TextUtils.isEmpty(result.getCode())) {
            editor.putString(KEY_SHARE_CODE, result.getCode());
        }
        if (!TextUtils.isEmpty(result.getMessage())) {
            editor.putString(KEY_SHARE_TEXT, result.getMessage());
        }
        editor.apply();
    }
}

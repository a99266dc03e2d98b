package com.galtenor.dualaid.uuid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.dualaid.uuid.http.request.UUIDRequest;
import com.galtenor.dualaid.uuid.interfaces.IUUIDRequestBuilder;
import com.galtenor.kxqp.util.HttpUtil;

import org.json.JSONObject;

/**
 * Asks the user server for this install's UUID: the request built by the caller's
 * {@link IUUIDRequestBuilder} is posted, encrypted, to "uuid" under the request's base URL, and
 * the reply's uuid (top level or under "data") is returned. Blocking; not for the main thread.
 */
public class UUIDHelper {

    private static final String TAG = "UUIDHelper";

    private final Context context;
    private final IUUIDRequestBuilder requestBuilder;

    private UUIDHelper(Context context, IUUIDRequestBuilder requestBuilder) {
        this.context = context;
        this.requestBuilder = requestBuilder;
    }

    public static UUIDHelper with(Context context, IUUIDRequestBuilder requestBuilder) {
        return new UUIDHelper(context, requestBuilder);
    }

    /** The UUID the server gave; null when no request could be built or the call failed. */
    public String fetchUuid() {
        UUIDRequest request = requestBuilder.build(new UUIDRequest.Builder());
        if (request == null || TextUtils.isEmpty(request.getBaseUrl())) {
            return null;
        }
        String body = EncryptUtil.encryptToBase64(request.toJson().toString());
        String result = HttpUtil.postWithDefaultTimeout(request.getBaseUrl() + "uuid", body);
        Log.d(TAG, "fetchUuid: " + context.getPackageName() + " -> " + result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            String uuid = json.optString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                JSONObject data = json.optJSONObject("data");
                uuid = data != null ? data.optString("uuid", "") : "";
            }
            return TextUtils.isEmpty(uuid) ? null : uuid;
        } catch (Exception e) {
            Log.w(TAG, "fetchUuid: bad reply", e);
            return null;
        }
    }
}

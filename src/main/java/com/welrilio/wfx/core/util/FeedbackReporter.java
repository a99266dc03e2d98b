package com.welrilio.wfx.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.net.ServerUrlBuilder;
import com.welrilio.wfx.core.SdkManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Sends one feedback to the server and tells the user how it went (a toast).
 * <p>
 * POST {base}apiservice/feedback/submit?supportType=202207 (CommonData.API_SERVICE_DOMAIN_URL
 * through ServerUrlBuilder), Content-Type application/json, body
 * {"type":2,"content":"...","contact":"13800000000","source":1,"images":["&lt;base64 JPEG&gt;",...],
 * "brand":"...","model":"...","osVersion":"14","sdkInt":"34","appVersion":"1.0","aid":"&lt;device id&gt;"}
 * (contact may be ""; images has one entry per attached image, at most 1080x1920). The server
 * answers {"code":0} when it stored the feedback; any other answer counts as a failure.
 */
public class FeedbackReporter {

    private static final String TAG = "FeedbackReporter";
    private static final FeedbackReporter INSTANCE = new FeedbackReporter();

    private FeedbackReporter() {
    }

    public static FeedbackReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Sends {@code info} and waits for the answer, so it is not for the main thread; whether the
     * server stored it. A toast says so either way.
     */
    public boolean send(Context context, FeedbackInfo info) {
        SdkManager sdkManager = SdkManager.getInstance();
        sdkManager.init(context);
        String url = ServerUrlBuilder.build(CommonData.API_SERVICE_DOMAIN_URL + "feedback/submit");
        String reply = OkNetUtil.postJson(url, buildBody(info, sdkManager.getDeviceInfo()));
        boolean ok = isAccepted(reply);
        Log.d(TAG, "send: " + info + " -> " + reply);
        ToastUtil.show(context, ok ? R.string.feedback_submit_success : R.string.feedback_submit_failed);
        return ok;
    }

    private static String buildBody(FeedbackInfo info, Map<String, String> deviceInfo) {
        Gson gson = new Gson();
        JsonObject body = gson.toJsonTree(info).getAsJsonObject();
        // Only what the user submits goes out; the reply fields belong to the server's list.
        JsonElement paths = body.remove("imagePaths");
        body.remove("replyStatus");
        body.remove("replyContent");
        body.remove("time");
        if (!body.has("contact")) {
            body.addProperty("contact", "");
        }
        JsonArray images = new JsonArray();
        if (paths != null && paths.isJsonArray()) {
            for (JsonElement path : paths.getAsJsonArray()) {
                String encoded = encodeImage(path.getAsString());
                if (encoded != null) {
                    images.add(encoded);
                }
            }
        }
        body.add("images", images);
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            body.addProperty(entry.getKey(), entry.getValue());
        }
        return body.toString();
    }

    /** The image at {@code path} as base64 JPEG, upright and at most about 1080x1920; null if unreadable. */
    private static String encodeImage(String path) {
        Bitmap bitmap = ImagePicker.decodeSampledBitmap(path, 1080, 1920);
        if (bitmap == null) {
            return null;
        }
        bitmap = ImagePicker.correctOrientation(ImagePicker.getExifOrientation(path), bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static boolean isAccepted(String reply) {
        if (reply == null) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(reply);
            if (!element.isJsonObject()) {
                return false;
            }
            JsonElement code = element.getAsJsonObject().get("code");
            return code != null && code.isJsonPrimitive() && code.getAsInt() == 0;
        } catch (JsonSyntaxException | NumberFormatException | IllegalStateException e) {
            return false;
        }
    }
}

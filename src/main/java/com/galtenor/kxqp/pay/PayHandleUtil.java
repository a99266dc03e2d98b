package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;

/**
 * Pay helpers shared by the channels: the pass-back JSON that goes with the next order, the
 * merchant trade number, the request encryption, and the pay callback waiting for WeChat Pay's
 * answer (which comes back through WXPayEntryActivity).
 */
public class PayHandleUtil {

    private static final String TAG = "PayHandleUtil";

    /** Pass-back parameters of the next order; a JSON object, "{}" when none were set. */
    private static String passBackParamJson = "{}";

    private static PayCallBack wxPayCallBack;
    private static int wxPayType;
    private static String wxPayId;

    private PayHandleUtil() {
    }

    public static synchronized String getPassBackParamJson() {
        return passBackParamJson;
    }

    public static synchronized void setPassBackParamJson(String json) {
        passBackParamJson = TextUtils.isEmpty(json) ? "{}" : json;
    }

    /** A new merchant trade number for an order: order id, user id and the time in milliseconds. */
    public static String getOutTradeNo(Context context, String orderId) {
        String rid = context == null ? "0" : ChannelIdUtil.getInstance().getRid(context);
        return orderId + "_" + rid + "_" + System.currentTimeMillis();
    }

    /** Encrypts a request body the way the pay server reads it (EncryptUtil, CommonData.AESKey). */
    public static String encrypt(String text) {
        return EncryptUtil.encrypt(text);
    }

    /** Decrypts a pay server answer; the text is always UTF-8, whatever charset is named. */
    public static String decrypt(String text, String charset) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return EncryptUtil.decrypt(text, CommonData.AESKey);
    }

    /** Keeps the callback of a WeChat Pay that was handed to WeChat, until its answer arrives. */
    public static synchronized void waitForWxPayResult(int type, String payId, PayCallBack callBack) {
        wxPayType = type;
        wxPayId = payId;
        wxPayCallBack = callBack;
    }

    /**
     * Hands WeChat Pay's answer (0 paid, 1 cancelled, 2 failed) to the waiting callback, once.
     * Returns false when no pay was waiting.
     */
    public static boolean deliverWxPayResult(int result) {
        PayCallBack callBack;
        int type;
        String payId;
        synchronized (PayHandleUtil.class) {
            callBack = wxPayCallBack;
            type = wxPayType;
            payId = wxPayId;
            wxPayCallBack = null;
            wxPayId = null;
        }
        Log.d(TAG, "deliverWxPayResult: result=" + result + ", waiting=" + (callBack != null));
        if (callBack == null) {
            return false;
        }
        callBack.onPayFinish(type, result, payId);
        return true;
    }
}

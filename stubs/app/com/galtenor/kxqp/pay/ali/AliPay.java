/*
 * Stand-in for the Alipay channel (the Alipay SDK's PayTask.payV2 on a server-signed order), a
 * billing service that is not rebuilt here. It answers as Alipay does when the user cancels
 * (resultStatus "6001"), unless a test set the answer through BillingStandIn; a paid answer
 * carries the order's trade number and amount with a trade number of its own, as Alipay's does.
 */
package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Alipay pay (type 1): answers on the main thread with Alipay's result map {resultStatus, memo, result}.
 */
public class AliPay extends BasePay {

    /** Trade numbers this stand-in has issued. */
    private static int trades;

    @Override
    public int pay(Activity activity, Map<String, String> params, PayCallBack callBack) {
        int answer = BillingStandIn.takeAnswer();
        String payId = params == null ? null : params.get("flag");
        if (callBack == null) {
            return 0;
        }
        String status = resultStatus(answer);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", answer == PayCallBack.RESULT_PAID ? "支付成功" : answer == PayCallBack.RESULT_CANCELLED ? "用户取消" : "支付失败");
        result.put("result", answer == PayCallBack.RESULT_PAID && params != null ? tradeAnswer(params) : "");
        // Alipay answers once the user has acted in its pay sheet, never before this call returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callBack instanceof PayCallBackImpl) {
                ((PayCallBackImpl) callBack).onPayFinish(PayType.TYPE_ALIPAY, status, result, payId);
            } else {
                callBack.onPayFinish(PayType.TYPE_ALIPAY, answer, payId);
            }
        });
        return 0;
    }

    /** Alipay's app-pay response to a paid order: its out_trade_no and money, and Alipay's own trade_no. */
    private static synchronized String tradeAnswer(Map<String, String> params) {
        Map<String, Object> trade = new HashMap<>();
        trade.put("out_trade_no", params.get("out_trade_no"));
        trade.put("total_amount", params.get("money"));
        trade.put("trade_no", String.format(Locale.US, "%tY%<tm%<td%010d", new java.util.Date(), ++trades));
        return new JSONObject(Collections.singletonMap("alipay_trade_app_pay_response", new JSONObject(trade))).toString();
    }

    /** Alipay's resultStatus for a result: 9000 paid, 6001 cancelled by the user, 4000 failed. */
    static String resultStatus(int answer) {
        switch (answer) {
            case PayCallBack.RESULT_PAID:
                return "9000";
            case PayCallBack.RESULT_CANCELLED:
                return "6001";
            default:
                return "4000";
        }
    }
}

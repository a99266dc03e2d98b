package com.welrilio.wfx.app.launch;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Alipay's answer map ({resultStatus, memo, result}) read as fields; the pay number is the trade
 * number inside the "result" JSON, when the answer carries one.
 */
public class PayResult {

    private String resultStatus;
    private String memo;
    private String result;
    private String payNo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        result = rawResult.get("result");
        payNo = parsePayNo(result);
    }

    private static String parsePayNo(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONObject response = json.optJSONObject("alipay_trade_app_pay_response");
            if (response != null) {
                return response.optString("trade_no", null);
            }
            return json.optString("trade_no", null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getPayNo() {
        return payNo;
    }

    @Override
    public String toString() {
        return "PayResult{resultStatus=" + resultStatus + ", memo=" + memo + ", result=" + result + "}";
    }
}

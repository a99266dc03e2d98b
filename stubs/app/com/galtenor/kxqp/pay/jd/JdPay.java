/*
 * Stand-in for the JD Pay channel (JD's cashier page), a billing service that is not rebuilt here.
 * It answers "cancelled" unless a test set the answer through BillingStandIn.
 */
package com.galtenor.kxqp.pay.jd;

import android.app.Activity;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

/**
 * JD pay (types 3 and 4, as params "pay_type"): answers at once through the callback's result code.
 */
public class JdPay extends BasePay {

    @Override
    public int pay(Activity activity, Map<String, String> params, PayCallBack callBack) {
        int answer = BillingStandIn.takeAnswer();
        int type = 3;
        String payId = null;
        if (params != null) {
            payId = params.get("flag");
            try {
                type = Integer.parseInt(params.get("pay_type"));
            } catch (NumberFormatException e) {
                type = 3;
            }
        }
        if (callBack != null) {
            callBack.onPayFinish(type, answer, payId);
        }
        return 0;
    }
}

/*
 * Stand-in for the Alipay app channel (the pay handed to the installed Alipay app), a billing
 * service that is not rebuilt here. It answers "cancelled" unless a test set the answer through
 * BillingStandIn.
 */
package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayType;

import java.util.Map;

/**
 * Alipay app pay (type 6): answers on the main thread through the callback's result code.
 */
public class AliAppPay extends BasePay {

    @Override
    public int pay(Activity activity, Map<String, String> params, PayCallBack callBack) {
        int answer = BillingStandIn.takeAnswer();
        if (callBack != null) {
            // The Alipay app answers once the user comes back from it, never before this call returns.
            String payId = params == null ? null : params.get("flag");
            new Handler(Looper.getMainLooper()).post(() -> callBack.onPayFinish(PayType.TYPE_ALIPAY_APP, answer, payId));
        }
        return 0;
    }
}

package com.galtenor.kxqp.pay;

/**
 * A pay callback that also takes the provider's own answer: the result as text (Alipay's
 * resultStatus, e.g. "9000" paid, "6001" cancelled) and the full answer object. Both do nothing
 * unless overridden.
 */
public class PayCallBackImpl implements PayCallBack {

    @Override
    public void onPayFinish(int type, int result, String payId) {
    }

    public void onPayFinish(int type, String result, Object object, String payId) {
    }
}

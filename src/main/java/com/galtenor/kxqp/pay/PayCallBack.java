package com.galtenor.kxqp.pay;

/**
 * How a payment channel reports the end of a pay: the pay type, the result (0 paid, 1 cancelled,
 * 2 failed) and the pay id the channel knows the pay by.
 */
public interface PayCallBack {

    int RESULT_PAID = 0;
    int RESULT_CANCELLED = 1;
    int RESULT_FAILED = 2;

    void onPayFinish(int type, int result, String payId);
}

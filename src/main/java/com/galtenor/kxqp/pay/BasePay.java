package com.galtenor.kxqp.pay;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Base of the app's payment channels (Alipay, WeChat Pay, JD ...), and the order-type test for
 * cycle (subscription) pay, whose order is signed by the server before it is paid.
 */
public abstract class BasePay {

    /** Order types of cycle (agreement) pay. */
    private static final String CYCLE_PAY_TYPE = "110";
    private static final String CYCLE_PAY_TYPE_AB = "111";

    public static boolean isCyclePay(String orderType) {
        return TextUtils.equals(orderType, CYCLE_PAY_TYPE) || TextUtils.equals(orderType, CYCLE_PAY_TYPE_AB);
    }

    /** The result of an activity the pay started; a channel that starts one overrides this. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

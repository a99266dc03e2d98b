package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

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

    /**
     * Starts a pay with the order's parameters (flag, money, title, ... as PayManager puts them).
     * The channel reports the outcome through the callback. Returns 0 when the pay was handed to
     * the provider, -1 when it could not be started.
     */
    public abstract int pay(Activity activity, Map<String, String> params, PayCallBack callBack);

    /** The result of an activity the pay started; a channel that starts one overrides this. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

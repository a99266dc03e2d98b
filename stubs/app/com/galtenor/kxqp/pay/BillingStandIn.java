/*
 * Stand-in for the answer of the payment providers (Alipay, WeChat Pay, JD Pay), billing services
 * that are not rebuilt here. Every pay is answered "cancelled" (not paid); only a test's own call
 * to answerNextPayForTest can make the next pay answer otherwise.
 */
package com.galtenor.kxqp.pay;

/**
 * The billing stand-in's answer to a pay: PayCallBack.RESULT_CANCELLED unless a test set the
 * answer for the next pay.
 */
public final class BillingStandIn {

    private static Integer nextAnswer;

    private BillingStandIn() {
    }

    /** For tests only: the next pay, of any channel, is answered with this PayCallBack.RESULT_* value. */
    public static synchronized void answerNextPayForTest(int result) {
        nextAnswer = result;
    }

    /** The answer to a pay being made now; a test's answer is used once. */
    public static synchronized int takeAnswer() {
        Integer answer = nextAnswer;
        nextAnswer = null;
        return answer == null ? PayCallBack.RESULT_CANCELLED : answer;
    }
}

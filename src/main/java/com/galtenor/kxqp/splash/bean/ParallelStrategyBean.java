package com.galtenor.kxqp.splash.bean;

/**
 * Names of the bidding strategies an ad request may carry.
 */
public class ParallelStrategyBean {

    /** Ads of a round are compared by price. */
    public static final String TAG_STRATEGY_PRICE = "price";
}

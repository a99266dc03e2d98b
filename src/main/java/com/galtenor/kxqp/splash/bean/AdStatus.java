package com.galtenor.kxqp.splash.bean;

/**
 * Load state of one ad of a parallel round, kept on its {@link ParallelAdBean}.
 */
public enum AdStatus {
    WAITING, LOADING, SUCCESS, FAILED, TIMEOUT
}

package com.galtenor.kxqp;

/**
 * Where the H5 feed page was last scrolled to: 1 at its end, 0 at its top, -1 in between, and the
 * state before that.
 */
public class ScrollStateHolder {

    public static volatile int scrollState = 0;
    public static volatile int lastScrollState = 0;

    private ScrollStateHolder() {
    }
}

package com.welrilio.wfx.util.infocenter;

/**
 * Time arithmetic of the account status.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /** Whole seconds from {@code fromMillis} until {@code untilMillis}; 0 when that is already past. */
    public static long calcRemaining(long untilMillis, long fromMillis) {
        return Math.max(0L, (untilMillis - fromMillis) / 1000L);
    }
}

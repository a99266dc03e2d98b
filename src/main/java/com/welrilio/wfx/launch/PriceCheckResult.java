package com.welrilio.wfx.launch;

/**
 * The result of a price check before a JD pay: the check type passed on to the JD channel
 * (TYPE_CONFIRMED when the user confirmed the amount).
 */
public class PriceCheckResult {

    public static final int TYPE_CONFIRMED = 1;

    private final int type;

    public PriceCheckResult(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

package com.galtenor.kxqp.ui;

/**
 * Switches of the kxqp pages that the build turns on or off.
 */
public class FeatureSwitch {

    /**
     * Whether the contact page may offer the online customer-service chat (a configured
     * "to_chat_url") in place of the QQ group row. On in this build.
     */
    private static final boolean CHAT_URL_ENABLED = true;

    private FeatureSwitch() {
    }

    public static boolean isChatUrlEnabled() {
        return CHAT_URL_ENABLED;
    }
}

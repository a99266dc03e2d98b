package com.android.app.content.avds.report;

/**
 * Collects the status records of the splash ads of one round; clearing at the round's end sends
 * them.
 */
public class AdPlatReporter extends AdStatusReporter {

    private static final AdPlatReporter INSTANCE = new AdPlatReporter();

    public static AdPlatReporter getInstance() {
        return INSTANCE;
    }

    /** Sends the round's records and starts a new round. */
    public void clear() {
        sendPending("da_ad_plat_report");
    }
}

package com.android.app.content.avds.result;

import com.android.app.content.avds.report.AdStatusReporter;

/**
 * Collects the status records of interstitial ads; {@link #showPending} sends those collected.
 */
public class AdResultReporter extends AdStatusReporter {

    private static final AdResultReporter INSTANCE = new AdResultReporter();

    public static AdResultReporter getInstance() {
        return INSTANCE;
    }

    public void showPending() {
        sendPending("da_ad_result_report");
    }
}

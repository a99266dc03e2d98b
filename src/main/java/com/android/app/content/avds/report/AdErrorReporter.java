package com.android.app.content.avds.report;

import android.content.Context;

/**
 * Collects the status records of banner ads (and the start marks of their rounds) and sends them
 * when flushed, so a show without its platform exposure can be told apart later.
 */
public class AdErrorReporter extends AdStatusReporter {

    private static final AdErrorReporter INSTANCE = new AdErrorReporter();

    public static AdErrorReporter getInstance() {
        return INSTANCE;
    }

    /** Binds the reporter to the screen that reports; returns the reporter for chaining. */
    public AdErrorReporter attach(Context context) {
        return this;
    }

    /** Adds a mark (7 = a banner round starts). */
    public void report(int code) {
        addMark(code);
    }

    public void flush() {
        sendPending("da_ad_error_report");
    }
}

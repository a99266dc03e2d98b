package com.welrilio.wfx.infocenter;

import java.util.List;

/**
 * Listeners of a lookup that answers with a list of texts (e.g. the accounts of this device).
 */
public class ResultListenerBase {

    private ResultListenerBase() {
    }

    /** Told when the lookup starts and given its result. */
    public abstract static class ResultCallback {
        public void onStart() {
        }

        public abstract void onResult(List<String> result);
    }
}

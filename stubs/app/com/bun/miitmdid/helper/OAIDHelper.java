/*
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid, with its native libmsaoaidsec), which is
 * not served. It reads no device id: every request is answered "not supported" with an empty id.
 */
package com.bun.miitmdid.helper;

import android.content.Context;

/**
 * Device-id SDK stand-in: the OAID lookup the app starts with its certificate URL; the callback
 * always hears "not supported" and an empty id.
 */
public class OAIDHelper {

    /** Receives the lookup result. */
    public interface Callback {
        void onResult(boolean isSupport, String oaid);
    }

    private final String certUrl;

    public OAIDHelper(String certUrl) {
        this.certUrl = certUrl;
    }

    public void getOAID(Context context, Callback callback) {
        if (callback != null) {
            callback.onResult(false, "");
        }
    }
}

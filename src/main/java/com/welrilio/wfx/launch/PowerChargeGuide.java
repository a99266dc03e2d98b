package com.welrilio.wfx.launch;

/**
 * Holds what to do once the user has gone through the "high background power use" guide
 * (PowerChargeDialog) that vivo phones need before a clone runs in the assistant.
 */
public class PowerChargeGuide {
    private static PowerChargeCallback callback;

    public interface PowerChargeCallback {
        void onDone();
    }

    public static void setCallback(PowerChargeCallback powerChargeCallback) {
        callback = powerChargeCallback;
    }

    /** Runs the waiting callback once and forgets it. */
    static void done() {
        PowerChargeCallback current = callback;
        callback = null;
        if (current != null) {
            current.onDone();
        }
    }
}

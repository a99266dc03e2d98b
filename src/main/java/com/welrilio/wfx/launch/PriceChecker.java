package com.welrilio.wfx.launch;

/**
 * The check PayManager runs before a JD pay above PaySelectDialog.floorPrice: the user confirms
 * the amount first (PayRouter.checkPrice).
 */
public interface PriceChecker {

    /** Gets the check's result; null when the user did not confirm, so the pay is dropped. */
    interface PriceCheckCallback {
        void onResult(PriceCheckResult result);
    }
}

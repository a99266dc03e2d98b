package com.android.push.oppo;

import com.android.push.vendor.VendorPushStandIn;

/**
 * Stand-in for the OPPO push SDK's provider (see {@link VendorPushStandIn}).
 */
public class OppoPushProvider extends VendorPushStandIn {

    public OppoPushProvider() {
        super("oppo", "oppo", "realme", "oneplus");
    }
}

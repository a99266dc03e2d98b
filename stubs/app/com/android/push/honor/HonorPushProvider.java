package com.android.push.honor;

import com.android.push.vendor.VendorPushStandIn;

/**
 * Stand-in for the Honor push SDK's provider (see {@link VendorPushStandIn}).
 */
public class HonorPushProvider extends VendorPushStandIn {

    public HonorPushProvider() {
        super("honor", "honor");
    }
}

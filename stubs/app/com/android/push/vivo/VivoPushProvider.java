package com.android.push.vivo;

import com.android.push.vendor.VendorPushStandIn;

/**
 * Stand-in for the vivo push SDK's provider (see {@link VendorPushStandIn}).
 */
public class VivoPushProvider extends VendorPushStandIn {

    public VivoPushProvider() {
        super("vivo", "vivo");
    }
}

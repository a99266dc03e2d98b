package com.android.push.mi;

import com.android.push.vendor.VendorPushStandIn;

/**
 * Stand-in for the Xiaomi push SDK's provider (see {@link VendorPushStandIn}).
 */
public class MiPushProvider extends VendorPushStandIn {

    public MiPushProvider() {
        super("xiaomi", "xiaomi");
    }
}

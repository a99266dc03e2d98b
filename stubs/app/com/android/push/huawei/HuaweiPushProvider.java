package com.android.push.huawei;

import com.android.push.vendor.VendorPushStandIn;

/**
 * Stand-in for the Huawei push SDK's provider (see {@link VendorPushStandIn}).
 */
public class HuaweiPushProvider extends VendorPushStandIn {

    public HuaweiPushProvider() {
        super("huawei", "huawei");
    }
}

package com.welrilio.wfx.infocenter;

import com.welrilio.wfx.launch.VipStatusHelper;

/**
 * Makes the next VIP check read the state the server just reported instead of a cached one.
 */
public class SessionRefresher {

    private SessionRefresher() {
    }

    public static void refresh() {
        VipStatusHelper.resetCache();
    }
}

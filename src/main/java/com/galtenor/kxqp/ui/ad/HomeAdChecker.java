package com.galtenor.kxqp.ui.ad;

import android.app.Activity;

import com.welrilio.wfx.app.BaseActivity2;

/**
 * Tells which of the app's pages, besides those on BaseActivity and BaseFragmentActivity, may
 * show the ad that greets the user on coming back from the home or recents key.
 */
public class HomeAdChecker {

    /**
     * True for an open page built on the app's other page bases (BaseActivity2, the mirror
     * screens' BaseActivity); false for null, finishing pages and pages of other code (ad SDKs).
     */
    public boolean supportsHomeAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return activity instanceof BaseActivity2
                || activity instanceof com.quadatix.middleware.ui.base.BaseActivity;
    }
}

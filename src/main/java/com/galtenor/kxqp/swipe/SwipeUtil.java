package com.galtenor.kxqp.swipe;

import android.content.Context;

/**
 * Whether the home screen's swipe mode (SwipeConfig) is switched on.
 */
public class SwipeUtil {

    private SwipeUtil() {
    }

    public static boolean isSwipeEnabled() {
        Context context = SwipeConfig.getContext();
        return context != null && SwipeConfig.getSwipeMode(context) != 0;
    }
}

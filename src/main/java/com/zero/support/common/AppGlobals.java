package com.zero.support.common;

import android.app.Application;

import com.welrilio.wfx.launch.ContextHolder;
import com.zero.support.work.EventStream;
import com.zero.support.work.NetworkMonitor;

/**
 * The running application, and the network state, for code that has no context at hand.
 */
public class AppGlobals {

    private AppGlobals() {
    }

    public static Application getApplication() {
        return ContextHolder.getApplication();
    }

    /** The network type now and after each change (see {@link NetworkMonitor}). */
    public static EventStream<Integer> getNetworkState() {
        return NetworkMonitor.getNetworkState();
    }
}

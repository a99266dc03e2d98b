package com.zero.support.work;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zero.support.common.AppGlobals;

/**
 * The device's connection: its current type, and a stream of the type each time it changes
 * (-1 for no connection).
 */
public class NetworkMonitor {

    public static final int TYPE_NONE = -1;

    private static EventStream<Integer> state;

    private NetworkMonitor() {
    }

    /** ConnectivityManager's type of the connected network, or -1 when there is none. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType() {
        Application app = AppGlobals.getApplication();
        if (app == null) {
            return TYPE_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    /** The network type now and after each connectivity change. */
    @SuppressWarnings("deprecation")
    public static synchronized EventStream<Integer> getNetworkState() {
        if (state == null) {
            state = new EventStream<>();
            Application app = AppGlobals.getApplication();
            if (app != null) {
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        state.post(getNetworkType());
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            state.post(getNetworkType());
        }
        return state;
    }
}

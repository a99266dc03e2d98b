package com.galtenor.kxqp.util.network;

/**
 * Keeps the last network state that the network callback reported.
 */
public class NetworkHelper {

    private static volatile boolean networkAvailable = true;

    private NetworkHelper() {
    }

    /** Records whether the network is available now. */
    public static void updateNetworkState(Boolean available) {
        networkAvailable = available != null && available;
    }
}

package com.android.socket;

/**
 * What the app does with push-socket events; called on the main thread.
 */
public interface SocketCallback {

    /** A notification message from the push server. */
    void onNotification(NotificationInfo notification);

    /** A command (pass-through) message from the push server. */
    void onCommand(Command command);

    /**
     * The connection came up (the server's session JSON: "push_id", "manufacturer") or went
     * down (the reason).
     */
    void onConnectionChanged(boolean isConnected, String ip);
}

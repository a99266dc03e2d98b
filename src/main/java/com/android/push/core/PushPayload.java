package com.android.push.core;

import com.android.socket.NotificationInfo;

/**
 * A push message as a click carries it (JSON in the "zmpush" parameter of the click link): the
 * notification's id, title, text, deeplink and how to open it ("outer" opens a web deeplink in
 * the system browser; anything else in the app), plus the channel it came by.
 */
public class PushPayload extends NotificationInfo {

    /** The channel the message came by, e.g. "长连接" for the socket. */
    private String connectType;

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    @Override
    public String toString() {
        String fields = super.toString();
        return fields.substring(0, fields.length() - 1) + ", connectType=" + connectType + "}";
    }
}

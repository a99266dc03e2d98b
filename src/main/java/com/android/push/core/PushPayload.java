package com.android.push.core;

/**
 * A push message as a click carries it (JSON in the "zmpush" parameter of the click link): id,
 * title, text, the deeplink to open, how to open it, and the channel it came by.
 */
public class PushPayload {

    private int id;
    private String title;
    private String desc;
    private String deeplink;
    /** "outer" opens a web deeplink in the system browser; anything else in the app. */
    private String clickType;
    /** The channel the message came by, e.g. "长连接" for the socket. */
    private String connectType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    @Override
    public String toString() {
        return "PushPayload{id=" + id + ", title=" + title + ", desc=" + desc + ", deeplink=" + deeplink
                + ", clickType=" + clickType + ", connectType=" + connectType + "}";
    }
}

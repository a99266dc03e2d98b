package com.android.socket;

/**
 * A notification message from the push server: id, title, text, the deeplink a click opens and
 * how it opens it ("outer" = system browser).
 */
public class NotificationInfo {

    private int id;
    private String title;
    private String desc;
    private String deeplink;
    private String clickType;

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

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", title=" + title + ", desc=" + desc
                + ", deeplink=" + deeplink + ", clickType=" + clickType + "}";
    }
}

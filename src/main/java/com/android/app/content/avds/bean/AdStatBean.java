package com.android.app.content.avds.bean;

/**
 * The shown splash ad that the "remove ads" button and the close are reported against (the older
 * splash screen's bean): position, platform, ad id, price, tag and the button style.
 */
public class AdStatBean {

    private final int position;
    private final int adPlat;
    private final String adId;
    private final String price;
    private final String tag;
    private int btnStyle;

    public AdStatBean(int position, int adPlat, String adId, String price, String tag) {
        this.position = position;
        this.adPlat = adPlat;
        this.adId = adId;
        this.price = price;
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    public int getAdPlat() {
        return adPlat;
    }

    public String getAdId() {
        return adId;
    }

    public String getPrice() {
        return price;
    }

    public String getTag() {
        return tag;
    }

    public int getBtnStyle() {
        return btnStyle;
    }

    public void setBtnStyle(int btnStyle) {
        this.btnStyle = btnStyle;
    }
}

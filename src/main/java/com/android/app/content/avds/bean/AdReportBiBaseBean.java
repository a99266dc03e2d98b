package com.android.app.content.avds.bean;

/**
 * The shown ad that a "remove ads" button or banner, a close and a deeplink leave are reported
 * against: position, platform, ad id, price and tag; extraFlag 2 marks the banner style of the
 * button, extraInfo the show's unique id.
 */
public class AdReportBiBaseBean {

    private final int position;
    private final int adPlat;
    private final String adId;
    private final String price;
    private final String tag;
    private int extraFlag;
    private String extraInfo;

    public AdReportBiBaseBean(int position, int adPlat, String adId, String price, String tag) {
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

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}

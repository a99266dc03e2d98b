package com.galtenor.kxqp.splash.bean;

import org.json.JSONObject;

/**
 * One ad candidate of an ad round (from the ad config): platform, ad id, bid price and, for API
 * ads, the ad's own data; plus the state the loaders keep on it.
 */
public class ParallelAdBean {

    private String id;
    private int adPlat;
    private String adId;
    private int price;
    private String logicPlat;
    private String tag;
    /** API ads carry their material (title, image, video, landing_url ...) here. */
    private JSONObject adData;
    private boolean is_now;
    private boolean competeAd;
    private boolean usePriceCompare;
    private int requestOrder;
    private int arrayIndex;
    private int threadLoadIndex;
    private float v4_x_val;
    private float v4_x_diff;
    private AdStatus status = AdStatus.WAITING;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAdPlat() {
        return adPlat;
    }

    public void setAdPlat(int adPlat) {
        this.adPlat = adPlat;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /** The platform account the ad is loaded under; ads of one logic platform load one by one. */
    public String getLogicPlat() {
        return logicPlat;
    }

    public void setLogicPlat(String logicPlat) {
        this.logicPlat = logicPlat;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public JSONObject getAdData() {
        return adData;
    }

    public void setAdData(JSONObject adData) {
        this.adData = adData;
    }

    /** True when the ad's statistics are to be sent at once. */
    public boolean getIs_now() {
        return is_now;
    }

    public void setIs_now(boolean is_now) {
        this.is_now = is_now;
    }

    public boolean isCompeteAd() {
        return competeAd;
    }

    public void setCompeteAd(boolean competeAd) {
        this.competeAd = competeAd;
    }

    public boolean isUsePriceCompare() {
        return usePriceCompare;
    }

    public void setUsePriceCompare(boolean usePriceCompare) {
        this.usePriceCompare = usePriceCompare;
    }

    public int getRequestOrder() {
        return requestOrder;
    }

    public void setRequestOrder(int requestOrder) {
        this.requestOrder = requestOrder;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public int getThreadLoadIndex() {
        return threadLoadIndex;
    }

    public void setThreadLoadIndex(int threadLoadIndex) {
        this.threadLoadIndex = threadLoadIndex;
    }

    public float getV4_x_val() {
        return v4_x_val;
    }

    public void setV4_x_val(float v4_x_val) {
        this.v4_x_val = v4_x_val;
    }

    public float getV4_x_diff() {
        return v4_x_diff;
    }

    public void setV4_x_diff(float v4_x_diff) {
        this.v4_x_diff = v4_x_diff;
    }

    public AdStatus getStatus() {
        return status;
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ParallelAdBean{adPlat=" + adPlat + ", adId=" + adId + ", price=" + price
                + ", logicPlat=" + logicPlat + ", tag=" + tag + ", order=" + requestOrder
                + ", status=" + status + "}";
    }
}

package com.galtenor.dualaid.uuid.http.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app facts sent to the user server to get this install's UUID, and the base URL
 * of that server. Made with {@link Builder}.
 */
public class UUIDRequest {

    private final Builder b;

    private UUIDRequest(Builder builder) {
        this.b = builder;
    }

    /** Base URL of the user server (ends with '/'). */
    public String getBaseUrl() {
        return b.baseUrl;
    }

    /** The request body as JSON. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", b.platform);
            json.put("osVersion", b.osVersion);
            json.put("sdkVersion", b.sdkVersion);
            json.put("model", b.model);
            json.put("brand", b.brand);
            json.put("manufacturer", b.manufacturer);
            json.put("apkVersion", b.apkVersion);
            json.put("apkVersionName", b.apkVersionName);
            json.put("mainChId", b.mainChId);
            json.put("subChId", b.subChId);
            json.put("pkg", b.packageName);
            json.put("productType", b.productType);
            json.put("channelId", b.channelId);
            json.put("clickInfo", b.clickInfo);
            json.put("aid", b.aid);
            json.put("oaid", b.oaid);
            json.put("deviceId", b.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Collects the request's fields. */
    public static class Builder {
        private String platform;
        private String osVersion;
        private int sdkVersion;
        private String model;
        private String brand;
        private String manufacturer;
        private int apkVersion;
        private String apkVersionName;
        private int mainChId;
        private int subChId;
        private String packageName;
        private int productType;
        private int channelId;
        private String clickInfo;
        private String aid;
        private String oaid;
        private String deviceId;
        private String baseUrl;

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setSdkVersion(int sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setApkVersion(int apkVersion) {
            this.apkVersion = apkVersion;
            return this;
        }

        public Builder setApkVersionName(String apkVersionName) {
            this.apkVersionName = apkVersionName;
            return this;
        }

        public Builder setMainChId(int mainChId) {
            this.mainChId = mainChId;
            return this;
        }

        public Builder setSubChId(int subChId) {
            this.subChId = subChId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setProductType(int productType) {
            this.productType = productType;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setClickInfo(String clickInfo) {
            this.clickInfo = clickInfo;
            return this;
        }

        public Builder setAid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public UUIDRequest build() {
            return new UUIDRequest(this);
        }
    }
}

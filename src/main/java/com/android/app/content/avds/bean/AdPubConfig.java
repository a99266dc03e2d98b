package com.android.app.content.avds.bean;

/**
 * Public settings of the splash screen from the ad config: how its ad is shown (adType 1 = a
 * full-screen ad) and whether the app launch starts while the ad shows (localMode 1).
 */
public class AdPubConfig {

    private int adType;
    private int localMode;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getLocalMode() {
        return localMode;
    }

    public void setLocalMode(int localMode) {
        this.localMode = localMode;
    }
}

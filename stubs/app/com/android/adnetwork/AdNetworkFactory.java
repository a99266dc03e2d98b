package com.android.adnetwork;

import android.content.Context;

import com.android.app.content.avds.AvdsFactory;

/**
 * Stand-in for an ad platform's factory class in its ad jar (BdFactory, GdtnewFactory,
 * JrttNewFactory, ZmFactory ...). The ad config's factory table names it for a platform number;
 * {@code InitFactory} creates it by reflection through getInstance.
 */
public class AdNetworkFactory extends AvdsFactory {

    public static AdNetworkFactory getInstance(Context context) {
        return new AdNetworkFactory();
    }

    public static AdNetworkFactory getInstance(Context context, int adPlat) {
        AdNetworkFactory factory = new AdNetworkFactory();
        factory.setAdPlatId(adPlat);
        return factory;
    }

    /** The stand-in shows no personalised ads, whatever the switch says. */
    @Override
    public boolean setPersonalStatus(boolean status) {
        return true;
    }

    @Override
    public void initSdk(Context context) {
    }

    @Override
    public String getJarVersion() {
        return "100";
    }

    @Override
    public Object getAD(int type) {
        switch (type) {
            case AD_TYPE_NATIVE:
                AdNetworkNativeAd nativeAd = new AdNetworkNativeAd();
                nativeAd.rootFactory = this;
                return nativeAd;
            case AD_TYPE_INTERSTITIAL:
                return new AdNetworkInterstitialAd();
            case AD_TYPE_SPLASH:
                return new AdNetworkSplashAd();
            default:
                return null;
        }
    }
}

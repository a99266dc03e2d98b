package com.android.app.content.avds;

import android.app.Application;
import android.content.Context;

import com.welrilio.wfx.launch.ContextHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad platform's SDK as the app sees it. A platform's ad jar supplies a subclass with a static
 * {@code getInstance(Context)} (and, for some platforms, {@code getInstance(Context, int)}) that
 * {@link InitFactory} calls by reflection; {@link #getAD} then hands out that platform's ads.
 */
public abstract class AvdsFactory {

    /** {@link #getAD} ad types. */
    public static final int AD_TYPE_NATIVE = 1;
    public static final int AD_TYPE_INTERSTITIAL = 2;
    public static final int AD_TYPE_SPLASH = 4;

    private int adPlatId;
    private int ad_source;
    private Application application;

    public int getAdPlatId() {
        return adPlatId;
    }

    public void setAdPlatId(int adPlatId) {
        this.adPlatId = adPlatId;
    }

    /** The platform number the ads of this factory report under. */
    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Passes the user's personalised-ads switch to the SDK.
     *
     * @return true when the SDK applies the switch itself (limits personalised ads when off)
     */
    public abstract boolean setPersonalStatus(boolean status);

    public abstract void initSdk(Context context);

    /** The version of the loaded ad jar, as a decimal string. */
    public abstract String getJarVersion();

    /**
     * A new ad of the given type ({@link #AD_TYPE_NATIVE}: {@link NativeAvd},
     * {@link #AD_TYPE_INTERSTITIAL}: {@link InterstitialAvd}, {@link #AD_TYPE_SPLASH}:
     * {@link SplashAvd}), or null when the platform has none of that type.
     */
    public abstract Object getAD(int type);

    /**
     * True when the platform's interstitials come from the JD ad jar, which the factory data maps
     * by platform number.
     */
    public static boolean isJDInsertPlat(int adPlat) {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return false;
        }
        List<HashMap<String, String>> factories = FactoryData.getFactoryData(false, context);
        for (Map<String, String> m : factories) {
            if (String.valueOf(adPlat).equals(m.get("con"))) {
                return InitFactory.JAR_NAME_JINGDONG.equals(m.get("jn"));
            }
        }
        return false;
    }
}

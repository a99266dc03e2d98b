package com.android.app.content.avds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A native (banner) ad of one platform. It reports its events to the {@link AvdCallBackImp} it was
 * applied with (100 request, 101 loaded or 105 error, 102 shown with its view under "ad_view",
 * 107 exposure, 103 click).
 */
public abstract class NativeAvd {

    public Context context;
    public AvdsFactory rootFactory;
    /** True when the ad promotes an app (its button downloads instead of opening a page). */
    public boolean isApp;

    private final Map<String, Object> infoMap = new HashMap<>();

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }

    /**
     * Requests an ad from the platform ("adPlat", "adId" and the ad's other settings are in
     * params).
     */
    public abstract void applyNativeAd(Context context, AvdCallBackImp callBack, Map<String, Object> params);

    /**
     * Takes an ad the server already chose (API ad); adData is that ad's material.
     */
    public abstract void onApiLoadSuccess(Context context, JSONObject adData, AvdCallBackImp callBack,
                                          ViewGroup container, Map<String, Object> params);

    /** Builds the ad's view from the loaded material. */
    public abstract void renderAd();

    /** Shows the ad: its view is handed out with event 102. */
    public abstract void showAd();

    /** Makes view (and clickViews, when given) open the ad on a tap. */
    public abstract void registerForViewInteraction(View view, List<View> clickViews);

    public abstract String getAd_title();

    public abstract String getAd_body();

    /** The platform number the ad was loaded from. */
    public abstract int getAd_source();

    /** The ad mark text shown on the banner. */
    public abstract String getAdLogo();

    public abstract void destroy();
}

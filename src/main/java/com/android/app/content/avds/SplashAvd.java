package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.parallel.ParallelAdChannel;

import org.json.JSONObject;

import java.util.Map;

/**
 * A splash ad of one platform. It reports its events to the {@link AvdParallelCallBack} it was
 * loaded with (1000 request, 1001 filled or 1002 failed, then 1004 shown, 1006 exposure, 1005
 * click) and its end through {@code onAdDismissed}.
 */
public abstract class SplashAvd implements ParallelAdChannel.Ad {

    protected Activity activity;

    /** The activity the ad will be shown in. */
    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests an ad from the platform ("adPlat", "adId" and the ad's other settings are in
     * params).
     */
    public abstract void loadAd(Context context, Map<String, Object> params, AvdParallelCallBack callBack);

    /**
     * Takes an ad the server already chose (API ad); adData is that ad's material.
     */
    public abstract void onApiLoadSuccess(Context context, JSONObject adData, AvdParallelCallBack callBack,
                                          ViewGroup container, Map<String, Object> params);

    /** Shows the loaded ad in container. */
    public abstract void showAd(ViewGroup container);

    public abstract void destroy();

    /** The platform number the ad reports under (its "adPlat"). */
    public abstract int getAd_source();

    /** The host screen resumed; platforms whose splash follows the host's lifecycle override this. */
    public void onResume() {
    }

    /** The host screen paused. */
    public void onPause() {
    }
}

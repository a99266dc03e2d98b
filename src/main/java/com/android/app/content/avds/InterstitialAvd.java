package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;

import com.android.app.content.avds.parallel.ParallelAdChannel;

import java.util.Map;

/**
 * An interstitial ad of one platform; it reports like {@link SplashAvd} (1000 ... 1006 and
 * onAdDismissed).
 */
public abstract class InterstitialAvd implements ParallelAdChannel.Ad {

    public abstract void loadAd(Context context, Map<String, Object> params, AvdParallelCallBack callBack);

    /** Shows the loaded ad over activity. */
    public abstract void showAd(Activity activity);

    public abstract void destroy();
}

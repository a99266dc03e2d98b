package com.android.app.content.avds.insert;

import android.app.Activity;
import android.content.Context;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.parallel.ParallelAdChannel;
import com.android.app.content.avds.parallel.ParallelAdHolder;

/**
 * Interstitial channel of the newer parallel loading: each logic platform loads its interstitials
 * through a {@link ParallelAdHolder}, and the best loaded one is shown.
 */
public class InsertAdChannel extends ParallelAdChannel<InterstitialAvd> {

    public InsertAdChannel() {
        super(InterstitialAvd.class, AvdsFactory.AD_TYPE_INTERSTITIAL, "insert", "InsertAdChannel");
    }

    @Override
    public void prepareFactory(Context context) {
    }

    /** Shows the winner over activity; false when there is none. */
    public boolean showAd(Activity activity) {
        InterstitialAvd ad = bestParallelAd;
        if (ad == null) {
            return false;
        }
        ad.showAd(activity);
        return true;
    }
}

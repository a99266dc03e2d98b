package com.android.adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.InterstitialAvd;

import java.util.Map;

/**
 * Stand-in for an ad network's interstitial: fills per {@link AdNetwork#hasFill}, shows the "AD"
 * placeholder in a dialog over the activity, reports show and exposure, a tap as a click, and its
 * closing as a dismissal by the user.
 */
public class AdNetworkInterstitialAd extends InterstitialAvd {

    private final AdNetwork.Events events = new AdNetwork.Events();
    private Dialog dialog;

    @Override
    public void loadAd(Context context, Map<String, Object> params, AvdParallelCallBack callBack) {
        events.load(context, params, callBack);
    }

    @Override
    public void showAd(Activity activity) {
        if (events.destroyed || events.callBack == null || activity == null || activity.isFinishing()) {
            return;
        }
        View view = AdNetwork.placeholder(activity);
        view.setOnClickListener(v -> events.report(AvdParallelCallBack.ACTION_CLICK));
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (!events.destroyed) {
                events.callBack.onAdDismissed(1);
            }
        });
        dialog.show();
        events.report(AvdParallelCallBack.ACTION_SHOW);
        events.later(AvdParallelCallBack.ACTION_EXPOSURE);
    }

    @Override
    public void destroy() {
        events.destroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

package com.android.adnetwork;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.SplashAvd;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for an ad network's splash ad: fills per {@link AdNetwork#hasFill}, shows the "AD"
 * placeholder in the container, reports show and exposure, a tap as a click, and ends itself after
 * its 5 second countdown.
 */
public class AdNetworkSplashAd extends SplashAvd {

    private static final long COUNTDOWN = 5000L;

    private final AdNetwork.Events events = new AdNetwork.Events();
    private View adView;

    @Override
    public void loadAd(Context context, Map<String, Object> params, AvdParallelCallBack callBack) {
        events.load(context, params, callBack);
    }

    @Override
    public void onApiLoadSuccess(Context context, JSONObject adData, AvdParallelCallBack callBack,
                                 ViewGroup container, Map<String, Object> params) {
        events.callBack = callBack;
        events.apiLoaded(params, callBack::onAdHandle, AvdParallelCallBack.ACTION_FILLED);
    }

    @Override
    public void showAd(ViewGroup container) {
        if (events.destroyed || container == null || events.callBack == null) {
            return;
        }
        adView = AdNetwork.placeholder(container.getContext());
        adView.setOnClickListener(v -> events.report(AvdParallelCallBack.ACTION_CLICK));
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        events.report(AvdParallelCallBack.ACTION_SHOW);
        events.later(AvdParallelCallBack.ACTION_EXPOSURE);
        events.handler.postDelayed(() -> {
            if (!events.destroyed) {
                events.callBack.onAdDismissed(2);
            }
        }, COUNTDOWN);
    }

    @Override
    public int getAd_source() {
        return events.adSource();
    }

    @Override
    public void destroy() {
        events.destroy();
        AdNetwork.detach(adView);
        adView = null;
    }
}

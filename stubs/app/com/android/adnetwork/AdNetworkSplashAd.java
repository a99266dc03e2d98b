package com.android.adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AvdParallelCallBack callBack;
    private Map<String, Object> params;
    private View adView;
    private boolean destroyed;

    @Override
    public void loadAd(Context context, Map<String, Object> params, AvdParallelCallBack callBack) {
        this.params = params;
        this.callBack = callBack;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            callBack.onAdHandle(AvdParallelCallBack.ACTION_REQUEST, AdNetwork.eventMap(params));
            if (AdNetwork.hasFill(context, params)) {
                callBack.onAdHandle(AvdParallelCallBack.ACTION_FILLED, AdNetwork.eventMap(params));
            } else {
                Map<String, Object> map = AdNetwork.eventMap(params);
                map.put("errorCode", AdNetwork.ERROR_NO_FILL);
                map.put("errorMsg", "no fill");
                callBack.onAdHandle(AvdParallelCallBack.ACTION_FAILED, map);
            }
        });
    }

    @Override
    public void onApiLoadSuccess(Context context, JSONObject adData, AvdParallelCallBack callBack,
                                 ViewGroup container, Map<String, Object> params) {
        this.params = params;
        this.callBack = callBack;
        handler.post(() -> {
            if (!destroyed) {
                callBack.onAdHandle(AvdParallelCallBack.ACTION_FILLED, AdNetwork.eventMap(params));
            }
        });
    }

    @Override
    public void showAd(ViewGroup container) {
        if (destroyed || container == null || callBack == null) {
            return;
        }
        adView = AdNetwork.placeholder(container.getContext());
        adView.setOnClickListener(v -> callBack.onAdHandle(AvdParallelCallBack.ACTION_CLICK, AdNetwork.eventMap(params)));
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        callBack.onAdHandle(AvdParallelCallBack.ACTION_SHOW, AdNetwork.eventMap(params));
        handler.post(() -> {
            if (!destroyed) {
                callBack.onAdHandle(AvdParallelCallBack.ACTION_EXPOSURE, AdNetwork.eventMap(params));
            }
        });
        handler.postDelayed(() -> {
            if (!destroyed) {
                callBack.onAdDismissed(2);
            }
        }, COUNTDOWN);
    }

    @Override
    public int getAd_source() {
        Object adPlat = params == null ? null : params.get("adPlat");
        try {
            return adPlat == null ? 0 : Integer.parseInt(String.valueOf(adPlat));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}

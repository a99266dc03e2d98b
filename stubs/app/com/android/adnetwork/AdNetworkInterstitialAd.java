package com.android.adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AvdParallelCallBack callBack;
    private Map<String, Object> params;
    private Dialog dialog;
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
    public void showAd(Activity activity) {
        if (destroyed || callBack == null || activity == null || activity.isFinishing()) {
            return;
        }
        View view = AdNetwork.placeholder(activity);
        view.setOnClickListener(v -> callBack.onAdHandle(AvdParallelCallBack.ACTION_CLICK, AdNetwork.eventMap(params)));
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (!destroyed) {
                callBack.onAdDismissed(1);
            }
        });
        dialog.show();
        callBack.onAdHandle(AvdParallelCallBack.ACTION_SHOW, AdNetwork.eventMap(params));
        handler.post(() -> {
            if (!destroyed) {
                callBack.onAdHandle(AvdParallelCallBack.ACTION_EXPOSURE, AdNetwork.eventMap(params));
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

package com.android.adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.view.banner.VideoBannerRenderViewStyle1;
import com.welrilio.wfx.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an ad network's native (banner) ad: fills per {@link AdNetwork#hasFill}; its view
 * is the "AD" placeholder with an action button (ad_but), a close button (close_ad) and a bottom
 * bar (rl_bottom_content); it reports show, exposure and taps as clicks.
 */
public class AdNetworkNativeAd extends NativeAvd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AvdCallBackImp callBack;
    private Map<String, Object> params;
    private JSONObject adData;
    private ViewGroup adView;
    private boolean destroyed;

    private Map<String, Object> extra() {
        Map<String, Object> map = AdNetwork.eventMap(params);
        map.put("ad_id", params == null ? null : params.get("adId"));
        return map;
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBackImp callBack, Map<String, Object> params) {
        this.context = context;
        this.callBack = callBack;
        this.params = params;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            callBack.onHandle(AvdCallBackImp.ACTION_REQUEST, extra());
            if (AdNetwork.hasFill(context, params)) {
                callBack.onHandle(AvdCallBackImp.ACTION_LOADED, extra());
            } else {
                Map<String, Object> map = extra();
                map.put("ERROR_CODE", AdNetwork.ERROR_NO_FILL);
                map.put("ERROR_MSG", "no fill");
                callBack.onHandle(AvdCallBackImp.ACTION_ERROR, map);
            }
        });
    }

    @Override
    public void onApiLoadSuccess(Context context, JSONObject adData, AvdCallBackImp callBack,
                                 ViewGroup container, Map<String, Object> params) {
        this.context = context;
        this.callBack = callBack;
        this.params = params == null ? new HashMap<>() : params;
        this.adData = adData;
        handler.post(() -> {
            if (!destroyed) {
                callBack.onHandle(AvdCallBackImp.ACTION_LOADED, extra());
            }
        });
    }

    @Override
    public void renderAd() {
        if (adView != null || context == null) {
            return;
        }
        VideoBannerRenderViewStyle1 root = new VideoBannerRenderViewStyle1(context);
        int height = (int) (60 * context.getResources().getDisplayMetrics().density);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        root.addView(AdNetwork.placeholder(context), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));

        RelativeLayout bottom = new RelativeLayout(context);
        bottom.setId(R.id.rl_bottom_content);
        TextView title = new TextView(context);
        title.setText(getAd_title());
        title.setTextColor(Color.WHITE);
        bottom.addView(title);
        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_START);
        root.addView(bottom, bottomLp);

        TextView button = new TextView(context);
        button.setId(R.id.ad_but);
        button.setText(isApp ? "下载" : "查看");
        button.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        root.addView(button, buttonLp);

        ImageView close = new ImageView(context);
        close.setId(R.id.close_ad);
        close.setImageResource(R.drawable.banner_close);
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        root.addView(close, closeLp);
        adView = root;
    }

    @Override
    public void showAd() {
        if (destroyed || callBack == null) {
            return;
        }
        renderAd();
        if (adView == null) {
            return;
        }
        registerForViewInteraction(adView, null);
        Map<String, Object> map = extra();
        map.put("ad_view", adView);
        callBack.onHandle(AvdCallBackImp.ACTION_SHOW, map);
        handler.post(() -> {
            if (!destroyed) {
                callBack.onHandle(AvdCallBackImp.ACTION_EXPOSURE, extra());
            }
        });
    }

    @Override
    public void registerForViewInteraction(View view, List<View> clickViews) {
        if (view == null) {
            return;
        }
        View.OnClickListener click = v -> {
            if (callBack != null && !destroyed) {
                callBack.onHandle(AvdCallBackImp.ACTION_CLICK, extra());
            }
        };
        view.setOnClickListener(click);
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(click);
            }
        }
    }

    @Override
    public String getAd_title() {
        String title = adData == null ? null : adData.optString("title");
        return TextUtils.isEmpty(title) ? "AD" : title;
    }

    @Override
    public String getAd_body() {
        return adData == null ? "" : adData.optString("sub_title");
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
    public String getAdLogo() {
        return "AD";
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

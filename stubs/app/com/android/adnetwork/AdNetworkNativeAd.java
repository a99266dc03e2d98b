package com.android.adnetwork;

import android.content.Context;
import android.graphics.Color;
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

    private final AdNetwork.Events events = new AdNetwork.Events();
    private JSONObject adData;
    private ViewGroup adView;

    /** Reports to callBack with the ad id ("ad_id") added to each event. */
    private AdNetwork.Events.Sink sink(AvdCallBackImp callBack) {
        return (action, map) -> {
            map.put("ad_id", events.params == null ? null : events.params.get("adId"));
            callBack.onHandle(action, map);
        };
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBackImp callBack, Map<String, Object> params) {
        this.context = context;
        events.load(context, params, sink(callBack), AvdCallBackImp.ACTION_REQUEST, AvdCallBackImp.ACTION_LOADED,
                AvdCallBackImp.ACTION_ERROR, "ERROR_CODE", "ERROR_MSG");
    }

    @Override
    public void onApiLoadSuccess(Context context, JSONObject adData, AvdCallBackImp callBack,
                                 ViewGroup container, Map<String, Object> params) {
        this.context = context;
        this.adData = adData;
        events.apiLoaded(params == null ? new HashMap<>() : params, sink(callBack), AvdCallBackImp.ACTION_LOADED);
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
        if (events.destroyed || events.sink == null) {
            return;
        }
        renderAd();
        if (adView == null) {
            return;
        }
        registerForViewInteraction(adView, null);
        Map<String, Object> map = AdNetwork.eventMap(events.params);
        map.put("ad_view", adView);
        events.sink.report(AvdCallBackImp.ACTION_SHOW, map);
        events.later(AvdCallBackImp.ACTION_EXPOSURE);
    }

    @Override
    public void registerForViewInteraction(View view, List<View> clickViews) {
        if (view == null) {
            return;
        }
        View.OnClickListener click = v -> {
            if (events.sink != null && !events.destroyed) {
                events.report(AvdCallBackImp.ACTION_CLICK);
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
        return events.adSource();
    }

    @Override
    public String getAdLogo() {
        return "AD";
    }

    @Override
    public void destroy() {
        events.destroy();
        AdNetwork.detach(adView);
        adView = null;
    }
}

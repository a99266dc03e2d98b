package com.welrilio.wfx.ads.launch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrilio.wfx.launch.CarouselElement;

/**
 * The host's banner area: shows the view of the banner page it is given, in place of the one
 * before.
 */
public class BannerProxyView extends FrameLayout {

    public BannerProxyView(Context context) {
        super(context);
    }

    public BannerProxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAd(CarouselElement element) {
        if (element == null || element.adView == null) {
            return;
        }
        View view = element.adView;
        if (view.getParent() == this) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        removeAllViews();
        // The ad view's own height (a strip), wrap_content only when it has none.
        ViewGroup.LayoutParams own = view.getLayoutParams();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, own != null ? own.height : LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
    }
}

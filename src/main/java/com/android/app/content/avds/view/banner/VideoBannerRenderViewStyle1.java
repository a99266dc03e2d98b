package com.android.app.content.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The banner view of self-rendered (video) native ads, style 1: the ad's media with a bottom
 * content bar (rl_bottom_content), an action button and a close button.
 */
public class VideoBannerRenderViewStyle1 extends RelativeLayout {

    public VideoBannerRenderViewStyle1(Context context) {
        super(context);
    }

    public VideoBannerRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

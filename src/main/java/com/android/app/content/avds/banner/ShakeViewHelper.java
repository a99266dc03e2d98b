package com.android.app.content.avds.banner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilio.wfx.R;

/**
 * Finds the "shake to open" views of a banner: in the banner's own view first, then in the
 * activity (the host's banner_shake area). A view neither holds is null.
 */
public class ShakeViewHelper {

    private final Activity activity;
    private final View adView;

    public ShakeViewHelper(Activity activity, View adView) {
        this.activity = activity;
        this.adView = adView;
    }

    private <V extends View> V find(int id) {
        View view = adView == null ? null : adView.findViewById(id);
        if (view == null && activity != null) {
            view = activity.findViewById(id);
        }
        @SuppressWarnings("unchecked")
        V v = (V) view;
        return v;
    }

    /** The small spinning ball left in the banner's corner after the shake hint. */
    public ImageView getCornerShakeImage() {
        return find(R.id.banner_shake_corner);
    }

    /** The large spinning ball of the shake hint. */
    public ImageView getShakeImage() {
        return find(R.id.banner_shake_image);
    }

    public TextView getShakeHintText() {
        return find(R.id.banner_shake_hint_text);
    }

    public View getShakeHintView() {
        return find(R.id.banner_shake_hint);
    }

    public RelativeLayout getMaskLayout() {
        return find(R.id.banner_shake_mask);
    }

    public View getArrowView() {
        return find(R.id.banner_shake_arrow);
    }
}

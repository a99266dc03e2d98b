/*
 * A GridView whose constructors all chain to the three-argument super constructor; bindContext,
 * setDeleState and setSpliteLineColor accept their arguments and do nothing.
 */
package com.welrilio.wfx.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class RecommendGridView extends GridView {
    public RecommendGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendGridView(Context context) {
        this(context, null);
    }

    public RecommendGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void bindContext(Context context) {

    }

    public void setDeleState(boolean value) {

    }

    public void setSpliteLineColor(int color) {

    }
}

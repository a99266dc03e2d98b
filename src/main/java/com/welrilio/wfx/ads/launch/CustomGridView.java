/*
 * A GridView subclass whose shorter constructors delegate to the three-argument one, passing a
 * null attribute set and a default style of 0.
 */
package com.welrilio.wfx.ads.launch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGridView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void refresh() {
    }
}

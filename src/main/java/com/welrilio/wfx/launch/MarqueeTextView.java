package com.welrilio.wfx.launch;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that always counts as focused, so a single-line text set to marquee keeps
 * scrolling without taking the focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}

package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * The swipe-right-to-close frame of a page: it takes a drag only when it starts at the left
 * edge, so the page inside keeps its own horizontal scrolling.
 */
public class CustomSlidingPaneLayout extends SlidingPaneLayout {

    /** Width of the left edge a closing drag must start in, in dp. */
    private static final int EDGE_DP = 24;

    private final int edgeSize;
    private boolean fromEdge;

    public CustomSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fromEdge = ev.getX() <= edgeSize;
        }
        return fromEdge && super.onInterceptTouchEvent(ev);
    }
}

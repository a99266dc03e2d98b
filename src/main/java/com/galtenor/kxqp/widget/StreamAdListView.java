package com.galtenor.kxqp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the news/ad feed. It keeps the screen Y of the title bar above it and whether the
 * ads in it may count as exposed (off where the feed is only a preview).
 */
public class StreamAdListView extends ListView {

    /** Whether ad rows of this list may be reported as exposed. */
    public boolean adExposureEnabled = true;
    private int titleBarY;

    /** Told whether the list is scrolled to its very top. */
    public interface TopStateListener {
        void onTopStateChanged(boolean isTop);
    }

    public StreamAdListView(Context context) {
        super(context);
    }

    public StreamAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamAdListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleBarY(int titleBarY) {
        this.titleBarY = titleBarY;
    }
}

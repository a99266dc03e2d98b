package com.galtenor.kxqp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * The WebView of an H5 feed channel. It reports reaching the top or the end of the page and
 * plain scrolling, flags a tap (so the next page load can open as a detail page), and takes no
 * touch input when {@link #touchEnabled} is off.
 */
public class StreamWebView extends WebView {

    /** Whether the view reacts to touches. */
    public boolean touchEnabled = true;
    /** Set by a tap; the page load that follows is opened as a detail page and clears it. */
    public boolean detailOnClick = false;

    private ScrollChangeListener scrollChangeListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    /** Told where a scroll left the page: at its end, at its top, or in between. */
    public interface ScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public StreamWebView(Context context) {
        this(context, null);
    }

    public StreamWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener == null) {
            return;
        }
        if (t + computeVerticalScrollExtent() >= computeVerticalScrollRange()) {
            scrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (t == 0) {
            scrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            scrollChangeListener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    detailOnClick = true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}

package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of banner views one at a time, switching to the next every few seconds while it
 * holds more than one.
 */
public class ViewPollingLayout extends FrameLayout {

    private static final long POLLING_INTERVAL = 5000L;

    private List<View> viewList = new ArrayList<>();
    private int current;
    private final Runnable pollingTask = new Runnable() {
        @Override
        public void run() {
            if (viewList.size() > 1) {
                showAt((current + 1) % viewList.size());
                postDelayed(this, POLLING_INTERVAL);
            }
        }
    };

    public ViewPollingLayout(Context context) {
        super(context);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<View> getViewList() {
        return viewList;
    }

    /** Replaces the shown views with views (the first is shown) and starts switching. */
    public void setViewList(List<View> views) {
        stopPolling();
        viewList = views == null ? new ArrayList<>() : new ArrayList<>(views);
        removeAllViews();
        for (View view : viewList) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (!viewList.isEmpty()) {
            showAt(0);
        }
        if (viewList.size() > 1) {
            postDelayed(pollingTask, POLLING_INTERVAL);
        }
    }

    public void stopPolling() {
        removeCallbacks(pollingTask);
    }

    private void showAt(int index) {
        current = index;
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPolling();
        super.onDetachedFromWindow();
    }
}

package com.android.app.resource.generated.callback;

import android.view.View;

/**
 * A click listener of a binding layout that hands the click, with the id of the expression it
 * came from, to its binding.
 */
public final class ItemClickListener implements View.OnClickListener {

    /** The binding that runs the click expressions. */
    public interface Listener {
        void onCallbackClick(int sourceId, View callbackArg0);
    }

    private final Listener listener;
    private final int sourceId;

    public ItemClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg0) {
        listener.onCallbackClick(sourceId, callbackArg0);
    }
}

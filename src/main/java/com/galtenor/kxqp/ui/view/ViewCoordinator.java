package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.Intent;

import com.welrilio.wfx.app.AppConstants;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * Asks the app's open screens to redraw from fresh data, through the app's own refresh broadcast
 * ("&lt;package&gt;.action.refresh.app") that the home screen listens for.
 */
public class ViewCoordinator {

    private static final ViewCoordinator INSTANCE = new ViewCoordinator();

    private ViewCoordinator() {
    }

    public static ViewCoordinator getInstance() {
        return INSTANCE;
    }

    /** Sends the refresh broadcast to this app only; does nothing before the app is up. */
    public void refresh() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + AppConstants.ACTION_SUFFIX);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;

/**
 * Starts the clone engine's service early, so it is up by the time the first clone is opened.
 */
public class PreloadStartupTask extends BaseTask {

    public PreloadStartupTask(Context context, int priority) {
        super(context, priority);
    }

    @Override
    public void run() {
        ActivityReadyHelper.preload(context);
    }
}

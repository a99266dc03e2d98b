package com.welrilio.wfx.launch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Work that CleanupScheduler runs once the activity of its context is destroyed, such as closing
 * a dialog shown on that activity.
 */
public abstract class CleanupTask {
    private final Activity activity;

    public CleanupTask(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    /** The activity whose end runs this task, or null when the context was not an activity. */
    public Activity getActivity() {
        return activity;
    }

    public abstract void onCleanup();
}

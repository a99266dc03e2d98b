package com.welrilio.wfx.launch;

import android.content.Context;

import com.welrilio.wfx.app.VersionManagerExtend;

/**
 * Work for after the first screen is up: pulls the server's start-app config (the tips shown when
 * a clone is started).
 */
public class CreatedStartupTask extends BaseTask {

    public CreatedStartupTask(Context context, int priority) {
        super(context, priority);
    }

    @Override
    public void run() {
        VersionManagerExtend.pullStartAppConfigDefault(context);
    }
}

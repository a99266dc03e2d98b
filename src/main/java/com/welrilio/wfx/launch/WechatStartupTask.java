package com.welrilio.wfx.launch;

import android.content.Context;

import com.welrilio.wfx.app.GameUtil;

/**
 * When the WeChat switch is on: checks whether WeChat is imported into space 0 and, if so,
 * refreshes the engine for it.
 */
public class WechatStartupTask extends BaseTask {

    public WechatStartupTask(Context context, int priority) {
        super(context, priority);
    }

    @Override
    public void run() {
        GameUtil.getInstance().initVmAsync(context);
    }
}

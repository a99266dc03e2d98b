package com.welrilio.wfx.launch;

import android.content.Context;

import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * Start-up work that can wait: fetches the device's OAID and pulls the server's upload-throttle
 * settings (api_check_req).
 */
public class IdleStartupTask extends BaseTask {

    public IdleStartupTask(Context context, int priority) {
        super(context, priority);
    }

    @Override
    public void run() {
        DualaidApkInfo.initOaid(context);
        VersionManagerExtend.pullApiReqCheck(context);
    }
}

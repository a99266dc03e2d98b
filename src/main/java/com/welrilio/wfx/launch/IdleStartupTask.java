package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;

import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * Start-up work that can wait: fetches the device's OAID, pulls the server's upload-throttle
 * settings (api_check_req) and, while there is none, the install's uuid; sends the installed-app
 * list for the upload check and checks whether a free trial has ended.
 */
public class IdleStartupTask extends BaseTask {

    public IdleStartupTask(Context context, int priority) {
        super(context, priority);
    }

    @Override
    public void run() {
        DualaidApkInfo.initOaid(context);
        VersionManagerExtend.pullApiReqCheck(context);
        if (TextUtils.isEmpty(DualaidApkInfo.getUuid(context))) {
            DualaidApkInfo.pullUuidFromServer(context);
        }
        AppUploadUtil.checkPkgNeedUpload(context);
        FreeTrialUtil.getInstance(context).checkAllFreeTimeout(null);
    }
}

package com.welrilio.wfx.launch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.galtenor.kxqp.receiver.HomeKeyEventReceiver;
import com.welrilio.wfx.ads.launch.LaunchAdSdk;
import com.welrilio.wfx.app.launch.FlavorDelegate;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * Start-up on the main thread: the build flavour's ad and mirror SDK setup, which also starts
 * analytics (BiManager.init through the flavour's BiConfig).
 */
public class MainStartupTask extends BaseTask {

    public MainStartupTask(Context context, int priority) {
        super(context, priority);
    }

    @Override
    public void run() {
        Application app = (Application) context.getApplicationContext();
        FlavorDelegate flavor = new LaunchAdSdk();
        flavor.initAdSdk(app);
        flavor.initMirrorSdk(app);
        // Push waits for the uqid, which is made at its first use: use it here so push starts.
        DualaidApkInfo.getUqId(app);
        com.android.zmpush.PushSocketInitHelper.initFromPrefs(app);
        // The home key, which HomeKeyEventReceiver reports and answers with the home ad.
        app.registerReceiver(new HomeKeyEventReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Log.d("InitTask", "MainStartupTask done");
    }
}

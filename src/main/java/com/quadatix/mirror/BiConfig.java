package com.quadatix.mirror;

import android.app.Application;
import android.provider.Settings;

import com.example.bytedancebi.BiManager;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * Starts analytics for the mirror flavour: fills the analytics config from the app's channel,
 * version, device and VIP state, and hands it to {@link BiManager}.
 */
public class BiConfig {

    private BiConfig() {
    }

    public static void init(Application application) {
        com.example.bytedancebi.BiConfig config = new com.example.bytedancebi.BiConfig();
        config.channelId = DualaidApkInfo.getMainChannelId(application);
        config.subChannelId = DualaidApkInfo.getSubChannelId(application);
        config.androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        config.oaid = DualaidApkInfo.getCachedOaid(application);
        config.uqid = DualaidApkInfo.getUuid(application);
        config.firstVersionCode = DualaidApkInfo.getFirstApkVersion(application);
        config.versionCode = DualaidApkInfo.getApkVersion(application);
        config.isVip = VipStatusHelper.isVip(application);
        config.isSvip = VipStatusHelper.isSuperVip(application);
        BiManager.init(application, config);
    }
}

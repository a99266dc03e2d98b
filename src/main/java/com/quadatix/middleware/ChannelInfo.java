package com.quadatix.middleware;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.info.VersionInfo;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * The channel and version of this install, as the server requests carry them: main and sub
 * channel, version code and name, and the version code first installed.
 */
public class ChannelInfo {

    private static volatile ChannelInfo instance;

    public final String chid;
    public final String subChid;
    public final int versionCode;
    public final String versionName;
    public final int firstVersion;

    private ChannelInfo(Context context) {
        chid = String.valueOf(DualaidApkInfo.getMainChannelId(context));
        subChid = String.valueOf(DualaidApkInfo.getSubChannelId(context));
        versionCode = VersionInfo.getVersionCode(context);
        String name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionName = name;
        firstVersion = VersionInfo.getFirstVersionCode(context);
    }

    public static ChannelInfo getInstance() {
        if (instance == null) {
            synchronized (ChannelInfo.class) {
                if (instance == null) {
                    instance = new ChannelInfo(ContextHolder.getApplication());
                }
            }
        }
        return instance;
    }
}

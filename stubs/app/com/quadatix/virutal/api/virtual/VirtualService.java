/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.* and com.quadatix.virutal.api). The real engine is a whole program and is
 * not rebuilt here.
 */
package com.quadatix.virutal.api.virtual;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galtenor.dualaid.wra.PMW;

import java.util.List;

/**
 * Clone engine stand-in: the engine's service API as the mirror variant serves it to other
 * processes. Each call goes to the engine stand-in PMW.
 */
public interface VirtualService {

    /** Installs an apk path or an installed package into space {@code userId}; see PMW.installPackage. */
    default int installPackage(int userId, String apkPathOrPackage, int flags) {
        return PMW.getInstance().installPackage(userId, apkPathOrPackage, flags);
    }

    default int uninstallPackage(int userId, String packageName, int flags) {
        return PMW.getInstance().uninstallPackage(userId, packageName, flags);
    }

    default List<PackageInfo> getInstalledPackages(int userId, int flags) {
        return PMW.getInstance().getInstalledPackages(userId, flags);
    }

    /** Starts a clone in space {@code userId}; see PMW.startActivity for the result codes. */
    default int startActivity(int userId, Intent intent) {
        return PMW.getInstance().startActivity(userId, intent);
    }

    default List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(int userId) {
        return PMW.getInstance().getRunningAppProcesses(userId);
    }
}

/*
 * Stand-in for the clone engine (the virtual-space host the app reaches through
 * com.galtenor.dualaid.* and com.quadatix.virutal.api). The real engine is a whole program and is
 * not rebuilt here.
 */
package com.quadatix.virutal.api.virtual;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtenor.dualaid.wra.PMW;

/**
 * Clone engine stand-in: what the engine knows of one clone, the package and the space it is in
 * (the lowest space of the engine stand-in PMW that holds the package; 0 when none does).
 */
public class VirtualInfo {

    public final String packageName;
    public final int userId;
    private final PackageInfo mirrorInfo;

    public VirtualInfo(Context context, PackageInfo info) {
        packageName = info.packageName;
        mirrorInfo = info;
        int space = 0;
        PMW engine = PMW.getInstance();
        if (engine.getPackageInfo(0, packageName, 0) == null) {
            for (int uid : engine.getUserIds()) {
                if (engine.getPackageInfo(uid, packageName, 0) != null) {
                    space = uid;
                    break;
                }
            }
        }
        userId = space;
    }

    /** The package the clone was made from. */
    public PackageInfo getMirrorInfo() {
        return mirrorInfo;
    }
}

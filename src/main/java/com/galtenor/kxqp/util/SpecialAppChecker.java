package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.dualaid.wra.PMW;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds what keeps an app from being pre-started in a space: the packages the engine lists as
 * incompatible with it that are running in that space now.
 */
public class SpecialAppChecker {

    private static final String EXTERNAL_PREFIX = "__EXTERNAL__:";

    private SpecialAppChecker() {
    }

    /** The running incompatible packages; empty when nothing blocks {@code pkg}. */
    public static List<String> getBlockers(Context context, String pkg, int uid) {
        List<String> blockers = new ArrayList<>();
        if (TextUtils.isEmpty(pkg)) {
            return blockers;
        }
        PMW pmw = PMW.getInstance();
        String[] incompatible = pmw.getIncompatiblePackages(uid, pkg);
        if (incompatible == null || incompatible.length == 0) {
            return blockers;
        }
        List<ActivityManager.RunningAppProcessInfo> running = pmw.getRunningAppProcesses(uid);
        if (running == null) {
            return blockers;
        }
        for (String other : incompatible) {
            if (TextUtils.isEmpty(other) || other.startsWith(EXTERNAL_PREFIX)) {
                continue;
            }
            for (ActivityManager.RunningAppProcessInfo info : running) {
                if (info != null && info.processName != null
                        && (info.processName.equals(other) || info.processName.startsWith(other + ":"))) {
                    blockers.add(other);
                    break;
                }
            }
        }
        return blockers;
    }
}

package com.galtenor.kxqp.util;

import android.app.ActivityManager;
import android.content.Context;

import com.galtenor.dualaid.wra.PMW;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages active in the clone engine: those running now in any space.
 */
public class ActivePkgUtil {

    private ActivePkgUtil() {
    }

    /** Package names running in the engine, each once, in space order. */
    public static List<String> getActivePkgs(Context context) {
        PMW pmw = PMW.getInstance();
        List<Integer> uids = new ArrayList<>(pmw.getUserIds());
        if (!uids.contains(0)) {
            uids.add(0, 0);
        }
        List<String> result = new ArrayList<>();
        for (int uid : uids) {
            for (ActivityManager.RunningAppProcessInfo info : pmw.getRunningAppProcesses(uid)) {
                if (info.processName != null) {
                    int colon = info.processName.indexOf(':');
                    String pkg = colon >= 0 ? info.processName.substring(0, colon) : info.processName;
                    if (!result.contains(pkg)) {
                        result.add(pkg);
                    }
                }
            }
        }
        return result;
    }
}

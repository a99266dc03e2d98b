package com.android.packagehelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.example.bytedancebi.BiEventBuilder;

import java.util.List;

/**
 * Reports a change of the device's installed packages as the analytics event "da_app_list_change",
 * with the number of packages now installed.
 */
public class PackageReporter {

    private PackageReporter() {
    }

    /**
     * Counts the installed packages (only those the user installed when userAppsOnly) and sends
     * the count. Call it off the main thread: the package list can be long.
     */
    public static void report(Context context, boolean userAppsOnly) {
        if (context == null) {
            return;
        }
        int count = 0;
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                ApplicationInfo app = info.applicationInfo;
                if (userAppsOnly && app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                count++;
            }
        } catch (RuntimeException e) {
            return;
        }
        BiEventBuilder.create()
                .put("da_app_count", count)
                .put("da_user_apps_only", userAppsOnly ? "是" : "否")
                .send("da_app_list_change");
    }
}

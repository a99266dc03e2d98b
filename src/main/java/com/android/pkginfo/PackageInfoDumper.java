package com.android.pkginfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text dumps of installed packages for the diagnostics log.
 */
public class PackageInfoDumper {

    private PackageInfoDumper() {
    }

    /**
     * The app's own package: version, paths, target SDK and install times, one per line; null
     * when the package manager cannot tell.
     */
    public static String dumpMainPackage(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo app = info.applicationInfo;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            StringBuilder builder = new StringBuilder();
            builder.append("package: ").append(info.packageName)
                    .append("\nversionName: ").append(info.versionName)
                    .append("\nversionCode: ").append(info.versionCode)
                    .append("\nfirstInstallTime: ").append(format.format(new Date(info.firstInstallTime)))
                    .append("\nlastUpdateTime: ").append(format.format(new Date(info.lastUpdateTime)));
            if (app != null) {
                builder.append("\nsourceDir: ").append(app.sourceDir)
                        .append("\ndataDir: ").append(app.dataDir)
                        .append("\nnativeLibraryDir: ").append(app.nativeLibraryDir)
                        .append("\ntargetSdkVersion: ").append(app.targetSdkVersion)
                        .append("\nflags: 0x").append(Integer.toHexString(app.flags));
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

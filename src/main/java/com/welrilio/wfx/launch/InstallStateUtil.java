package com.welrilio.wfx.launch;

import com.welrilio.wfx.app.ApkInstaller;

/**
 * Whether an app is being (re)installed in the background right now, as ApkInstaller tracks it,
 * so a repair or launch does not race an install of the same app.
 */
public class InstallStateUtil {

    /** True while pkg is being installed into space uid. */
    public static boolean checkReinstallInBack(String pkg, int uid) {
        return ApkInstaller.getInstance().isInstalling(pkg, uid);
    }

    /** True while pkg is being installed into any space. */
    public static boolean checkReinstalling(String pkg) {
        return ApkInstaller.getInstance().isInstallingAnySpace(pkg);
    }

    /** Same as {@link #checkReinstallInBack}. */
    public static boolean isReInstalling(String pkg, int uid) {
        return checkReinstallInBack(pkg, uid);
    }

    /** Same as {@link #checkReinstalling}. */
    public static boolean isReInstallingInBack(String pkg) {
        return checkReinstalling(pkg);
    }
}

package com.android.app.alone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.ads.launch.AdSdkHelper;
import com.welrilio.wfx.app.GameUtil;

import java.io.File;

/**
 * Clones that also exist as stand-alone apps: when the producer has built a clone's stand-alone
 * apk and that app is not on the device yet, the system installer is opened on it.
 */
public class AloneAppHelper {

    public static final AloneAppHelper INSTANCE = new AloneAppHelper();

    private static final String TAG = "AloneAppHelper";

    private AloneAppHelper() {
    }

    /**
     * Offers the install of the clone's stand-alone app when its apk is built and the app is
     * missing; otherwise does nothing. May run off the main thread. source only goes to the log.
     */
    public void handleInstall(final Context context, GaltenorAppInfo appInfo, int source) {
        if (context == null || appInfo == null) {
            return;
        }
        String path = new AdSdkHelper().getLocalPath(appInfo.getAppPackageName(), appInfo.getUid());
        Log.d(TAG, "handleInstall: " + appInfo.getAppPackageName() + ", uid = " + appInfo.getUid()
                + ", source = " + source + ", path = " + path);
        if (path == null) {
            return;
        }
        String alonePkg = ToolUtil.getPkgNameOfApk(context, path);
        if (alonePkg == null || isInstalled(context, alonePkg)) {
            return;
        }
        final Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(GameUtil.getUriForFile(context, new File(path)),
                "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        ThreadUtil.runOnUiThread(() -> startInstaller(context, install));
    }

    private static void startInstaller(Context context, Intent install) {
        try {
            context.startActivity(install);
        } catch (RuntimeException e) {
            Log.e(TAG, "startInstaller: " + e.getMessage());
        }
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

package com.welrilio.wfx.ads.launch;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.alone.producer.ProducerManager;
import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.app.GameUtil;

import java.io.File;

/**
 * Clones made into stand-alone apps (install type 1): where the producer left the built apk of a
 * clone, and opening that app on the device.
 */
public class AdSdkHelper {
    private static final String TAG = "AdSdkHelper";

    /** The stand-alone apk built for the clone of pkg in space uid, or null when there is none. */
    public String getLocalPath(String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        File apk = new File(ProducerManager.getDefault().getRoot(), pkg + "_" + uid + ".apk");
        return apk.isFile() ? apk.getAbsolutePath() : null;
    }

    /**
     * Starts the stand-alone app of the clone; when it is not installed on the device and
     * installIfMissing is set, the system installer is opened on its apk instead.
     */
    public void openApp(Activity activity, String pkg, int uid, boolean installIfMissing) {
        String path = getLocalPath(pkg, uid);
        if (activity == null || path == null) {
            Log.d(TAG, "openApp: no stand-alone apk for " + pkg + ", " + uid);
            return;
        }
        String alonePkg = ToolUtil.getPkgNameOfApk(activity, path);
        Intent launch = alonePkg == null ? null
                : activity.getPackageManager().getLaunchIntentForPackage(alonePkg);
        try {
            if (launch != null) {
                activity.startActivity(launch);
            } else if (installIfMissing) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(GameUtil.getUriForFile(activity, new File(path)),
                        "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(install);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "openApp: " + e.getMessage());
        }
    }
}

package com.excean.migration;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where a cloned app's files live on shared storage.
 */
public class MigrationUtil {

    private MigrationUtil() {
    }

    /**
     * The clone's Android/data directory for pkg in space uid:
     * {@code <sdcard>/<this app's package>/<uid>/Android/data/<pkg>} (the layout
     * PlatSdk.deleteSdcardAndroidData cleans).
     */
    public static String getSdcardDataPath(Context context, int uid, String pkg) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator
                + context.getPackageName() + File.separator + uid + File.separator
                + "Android" + File.separator + "data" + File.separator + pkg;
    }
}

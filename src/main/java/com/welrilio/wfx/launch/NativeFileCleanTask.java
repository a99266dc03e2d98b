/*
 * On 64-bit installs, removes the directory named by ActivityReadyHelper.nativeDirName under the
 * app data directory. It then deletes every entry in that data directory whose name contains a
 * fixed marker, logging each result. On other installs it does nothing.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.util.Log;

import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class NativeFileCleanTask extends BaseTask {

    public NativeFileCleanTask(Context context, int priority) {
        super(context, priority);
    }

    @Override
    public void run() {
        deleteNativeFiles(context);
    }

    private void deleteNativeFiles(Context context) {
        boolean is64Bit = DualaidApkInfo.is64Bit(context);
        Log.d("InitTask", "checkDeleteNativeFiles: " + is64Bit);
        if (is64Bit) {
            String dataFilePath = context.getApplicationInfo().dataDir;
            String nativeFilePath = dataFilePath
                    + File.separator + ActivityReadyHelper.nativeDirName;
            ActivityReadyHelper.deleteFiles(new File(nativeFilePath));
            File dataFile = new File(dataFilePath);
            if (dataFile.exists()) {
                // The filter tests the entry name only; matching directories are removed with
                // their contents by deleteQuietly, which returns false instead of throwing.
                File[] apks = dataFile.listFiles((dir, s) ->
                        isNativeFile(dir, s));
                // listFiles returns null when the path is not a directory or cannot be read.
                if (apks != null && apks.length > 0) {
                    for (int i = 0; i < apks.length; i++) {
                        Log.d("InitTask",
                                "checkDeleteNativeFiles: deleteQuietly = "
                                        + FileUtils.deleteQuietly(apks[i])
                                        + ", " + apks[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    private static boolean isNativeFile(File file, String s) {
        return s.contains("app_e_qq_com_");
    }
}

package com.welrilio.wfx.app;

import android.content.Context;

/**
 * Names the app's own folder on shared storage ("/.{dirName}/..."), where built-in apks are kept
 * in SD card mode.
 */
public class StorageConfig {
    private static StorageConfig instance;

    private String dirName;

    private StorageConfig() {
    }

    public static synchronized StorageConfig getInstance() {
        if (instance == null) {
            instance = new StorageConfig();
        }
        return instance;
    }

    public void init(Context context) {
        if (dirName == null && context != null) {
            dirName = context.getPackageName();
        }
    }

    /** The folder name: the app's package name once init has run. */
    public String getDirName() {
        return dirName;
    }
}

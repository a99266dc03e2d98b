package com.galtenor.kxqp;

import android.content.Context;

import java.util.Map;

/**
 * The platform SDK entry points that PlatSdk offers to the host: init/exit, starting and caching
 * apps, their data, and the app lists of the version manager.
 */
public interface IPlatSdk {

    void sdkInit(Context context);

    void sdkExit();

    boolean startApp(String apkPath);

    boolean makeAppCache(String apkPath);

    void clearAppData(String apkPath);

    void backupAppData(String apkPath, String dest);

    void restoreAppData(String apkPath, String dest);

    void clearAppDataByPkgName(String pkgName);

    boolean isVmRunnable(String pkgName);

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    Map<String, Map> getAllAppList();

    boolean downloadApp(String pkgName);

    void stopDownloadingApp(String pkgName);

    boolean downloadAppIcon(String pkgName);

    void removeApp(String pkgName);

    void setGameUrl(String gameurl);

    void setPlatformUrl(String platformurl);

    void useCustomizedDownloadNotify(boolean custom);
}

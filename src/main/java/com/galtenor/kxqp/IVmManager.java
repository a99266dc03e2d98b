package com.galtenor.kxqp;

import java.util.Map;

/**
 * The app-list and download side of a version manager, as PlatSdk delegates to it: app details,
 * local/server/all app lists, downloads and the server URLs.
 */
public interface IVmManager {

    Map<String, Object> getAppDetails(String pkgName);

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

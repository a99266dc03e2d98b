package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One app as the platform lists it: a clone installed in a space (uid), or a recommended or
 * offline-ad entry shown in the grid. Two infos are equal when package and uid are equal.
 */
public class GaltenorAppInfo {

    /** List type: -1 for the user's cloned apps, 1 for the platform's own entries. */
    public int appType = -1;
    /** Category id of a server entry; 0 for a local placeholder. */
    public int cid;
    /** Start the clone with its plugin data. */
    public boolean withPlugin;

    private final String appPackageName;
    private final String appName;
    private Bitmap appIcon;
    private final String iconPath;
    private String path;
    private final String flag;
    private final String gameType;
    private final String gameId;
    private final long appSize;

    private int uid;
    private int downloadStatus;
    private int downloadProgress;
    private boolean inAssistant;
    private boolean arm64;
    private boolean ralArm64;
    private boolean importFromSdCard;
    private boolean forceUpdate;
    private boolean safe;
    private int playTime;
    private int appInstallType;
    private String url;
    private String patch;
    private String belongFfhPkg;
    private String adt;
    private String proic;
    private String promsg;
    private String getime;

    /**
     * @param context   unused, kept for the callers' argument list
     * @param flag      bit flags as a decimal string ("0" when none)
     * @param gameType  type of the entry as a string ("1", "5", ...)
     * @param gameId    id of the entry
     * @param appSize   size of the apk in bytes
     */
    public GaltenorAppInfo(Context context, String appPackageName, String appName, Bitmap appIcon,
                           String iconPath, String path, String flag, String gameType, String gameId,
                           long appSize) {
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.appSize = appSize;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setIcon(Bitmap icon) {
        this.appIcon = icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFlag() {
        return flag;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public long getAppSize() {
        return appSize;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /** Same as the public field appType. */
    public int getType() {
        return appType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isInAssistant() {
        return inAssistant;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }

    public boolean isArm64() {
        return arm64;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public boolean getSafe() {
        return safe;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getAppInstallType() {
        return appInstallType;
    }

    public String getUrl() {
        return url;
    }

    public String getPatch() {
        return patch;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
    }

    public String getAdt() {
        return adt;
    }

    public String getProic() {
        return proic;
    }

    public String getPromsg() {
        return promsg;
    }

    public String getGetime() {
        return getime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GaltenorAppInfo)) {
            return false;
        }
        GaltenorAppInfo other = (GaltenorAppInfo) o;
        return uid == other.uid && (appPackageName == null
                ? other.appPackageName == null : appPackageName.equals(other.appPackageName));
    }

    @Override
    public int hashCode() {
        return 31 * uid + (appPackageName != null ? appPackageName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "GaltenorAppInfo{" + appPackageName + ", uid=" + uid + ", name=" + appName
                + ", path=" + path + ", dstatus=" + downloadStatus + ", type=" + appType + "}";
    }
}

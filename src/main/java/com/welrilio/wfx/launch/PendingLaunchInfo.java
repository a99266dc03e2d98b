package com.welrilio.wfx.launch;

/**
 * The host app's update offer as parsed from the server's update info; VersionChecker keeps the
 * pending one, which can hold back a launch until the user has answered a forced update.
 */
public class PendingLaunchInfo {
    private String versionCode;
    private String versionName;
    private String downloadUrl;
    private String md5;
    private String showDialog;
    private String content;
    private String size;
    private int targetUpdate;
    private int targetId;

    /** The offered version code, a decimal string. */
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /** The offered version name; also the key of the "don't remind again" choice. */
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** How the offer is shown: "2" and "3" are forced updates. */
    public String getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(String showDialog) {
        this.showDialog = showDialog;
    }

    /** The release notes shown in the update dialog. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The apk size as an integer string. */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getTargetUpdate() {
        return targetUpdate;
    }

    public void setTargetUpdate(int targetUpdate) {
        this.targetUpdate = targetUpdate;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "PendingLaunchInfo{versionCode=" + versionCode + ", versionName=" + versionName
                + ", showDialog=" + showDialog + ", size=" + size + ", targetUpdate=" + targetUpdate
                + ", targetId=" + targetId + ", downloadUrl=" + downloadUrl + "}";
    }
}

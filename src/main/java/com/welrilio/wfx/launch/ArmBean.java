package com.welrilio.wfx.launch;

import android.content.Context;

import com.welrilio.wfx.app.launch.WebViewDownloader;

import java.io.File;

/**
 * One built-in 64-bit apk offered by the server ("pkg64List" of the global config): where to
 * download it, its size, md5 and version, and which clone (clicked package and uid) asked for it.
 */
public class ArmBean {
    private String pkg;
    private String md5;
    private int size;
    private String downUrl;
    private int version;
    private boolean force;
    private boolean importLogin;
    private String clickPkg;
    private int uid;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** Size of the apk in bytes. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** True when an installed older version has to be replaced by this one. */
    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    /** True when the download was offered to log in through this app (WeChat import login). */
    public boolean isImportLogin() {
        return importLogin;
    }

    public void setImportLogin(boolean importLogin) {
        this.importLogin = importLogin;
    }

    /** The package of the clone the user tapped, which may differ from the apk downloaded. */
    public String getClickPkg() {
        return clickPkg;
    }

    public void setPackageName(String clickPkg) {
        this.clickPkg = clickPkg;
    }

    /** The space (user id) of the clone the user tapped. */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Where WebViewDownloader puts the finished download of this apk: the app's own files dir, or
     * the external files dir when the download went to the SD card.
     */
    public String getTempPath() {
        Context context = ContextHolder.getContext();
        File file = WebViewDownloader.getDownloadFile(context, downUrl, true);
        if (!file.exists()) {
            File external = WebViewDownloader.getDownloadFile(context, downUrl, false);
            if (external.exists()) {
                return external.getAbsolutePath();
            }
        }
        return file.getAbsolutePath();
    }

    @Override
    public String toString() {
        return "ArmBean{pkg=" + pkg + ", version=" + version + ", size=" + size + ", force=" + force
                + ", clickPkg=" + clickPkg + ", uid=" + uid + ", downUrl=" + downUrl + "}";
    }
}

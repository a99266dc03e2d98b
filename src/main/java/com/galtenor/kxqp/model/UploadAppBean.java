package com.galtenor.kxqp.model;

/**
 * What is reported about one installed app: name, ABI, signature and APK MD5, version and APK
 * size; multi-APK (split) apps are only marked.
 */
public class UploadAppBean {

    private String pkgName;
    private String appName;
    private int abi;
    private String md5;
    private String sign;
    private int verCode;
    private String verName;
    private long size;
    private boolean multiApk;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAbi() {
        return abi;
    }

    public void setAbi(int abi) {
        this.abi = abi;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isMultiApk() {
        return multiApk;
    }

    public void setMultiApk(boolean multiApk) {
        this.multiApk = multiApk;
    }
}

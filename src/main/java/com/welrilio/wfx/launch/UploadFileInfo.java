package com.welrilio.wfx.launch;

import android.text.TextUtils;

/**
 * One apk upload the server asked for: where to send it (action on host), the file name, the
 * package, the upload token, and the apk's signature md5, ABI and version code.
 */
public class UploadFileInfo {

    private final String action;
    private final String fileName;
    private final String pkg;
    private final String token;
    private final String host;
    private String sign;
    private int abi;
    private int verCode;

    public UploadFileInfo(String action, String fileName, String pkg, String token, String host) {
        this.action = action;
        this.fileName = fileName;
        this.pkg = pkg;
        this.token = token;
        this.host = host;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAbi(int abi) {
        this.abi = abi;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    /** Usable when action, file name, package, token and host are all given. */
    public boolean isUsable() {
        return !TextUtils.isEmpty(action) && !TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(host);
    }

    @Override
    public String toString() {
        return "UploadFileInfo{action='" + action + "', fileName='" + fileName + "', pkg='" + pkg
                + "', host='" + host + "', sign='" + sign + "', abi=" + abi + ", verCode=" + verCode
                + "}";
    }
}

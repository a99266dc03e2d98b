package com.android.app.download.model;

import android.text.TextUtils;

/**
 * One download address the download service gives for an app (Gson bean of the "list" entries):
 * the package, the apk url, its md5, and the third-party report info to send back.
 */
public class DownloadInfo {

    public String packageName;
    public String downloadUrl;
    public String md5;
    public String thirdInfo;

    /** Usable when the package, the url and the md5 to check the file against are all given. */
    public boolean isValid() {
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5);
    }

    @Override
    public String toString() {
        return "DownloadInfo{packageName='" + packageName + "', downloadUrl='" + downloadUrl + "', md5='" + md5 + "'}";
    }
}

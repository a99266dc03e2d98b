/*
 * Callback given the package name and resulting APK path when a download ends.
 */
package com.android.app.download;

//下载完成监听
public interface DownloadFinishListener {
    void onDownloadFinish(String packageName, String filePath);
}

/*
 * Describes a version package, either parsed by Gson from the version response or built from a
 * local file, and turns it into a download request. getTask builds the request once and caches it,
 * placing the target in DownloadStorage's directory. taskFor drops the cache when the force flag
 * changes.
 */
package com.quadatix.mirror.version;

import com.google.gson.annotations.SerializedName;
import com.zero.support.common.download.DownloadRequest;

import java.io.File;

public class VersionInfo {
    @SerializedName("md5")
    public String md5Hash;

    @SerializedName("content")
    public String content;

    @SerializedName("download")
    public String downloadUrl;

    @SerializedName("size")
    public long size;

    @SerializedName("force")
    public boolean force;

    /**
     * Transient, so Gson neither reads nor writes it; it holds the request built by getTask.
     */
    public transient DownloadRequest cachedTask;

    public transient boolean forceMode;

    public DownloadRequest getTask() {
        if (cachedTask != null) {
            return cachedTask;
        }
        // The md5 value is the file name (getFile rejects a path-like one); a local obb or archive
        // has none and keeps its own file name.
        String name = md5Hash != null ? md5Hash : new File(downloadUrl).getName();
        // getFile throws IllegalArgumentException for a name resolving outside the download
        // directory, and getTask passes it on.
        File downloadFile = DownloadStorage.getInstance().getFile(name);
        // Creates the download directory, the file's parent, if absent; the boolean result is not
        // checked.
        downloadFile.getParentFile().mkdirs();

        // The request starts at offset 0, with priority 1 and the expected md5 and size.
        DownloadRequest task = new DownloadRequest.Builder()
                .url(downloadUrl)
                .file(downloadFile, 0L)
                .md5(md5Hash)
                .priority(1)
                .size(size)
                .build();

        cachedTask = task;
        return task;

    }

    /**
     * A flag different from the last one clears the cache so getTask builds anew; the same flag
     * returns the cached request.
     */
    public DownloadRequest taskFor(boolean force) {
        if (forceMode != force) {
            forceMode = force;
            cachedTask = null;
        }
        return getTask();
    }
}

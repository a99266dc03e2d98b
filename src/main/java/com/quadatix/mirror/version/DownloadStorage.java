/*
 * Holds the download directory and the download task pool for version packages, and turns file
 * names into files inside that directory. getInstance returns the instance that the singleton
 * holder builds from the application context. VersionInfo resolves its target file through
 * getFile, and VersionManager gets download tasks from the pool returned by getStore.
 */
package com.quadatix.mirror.version;

import android.content.Context;
import android.os.Build;

import com.zero.support.common.AppGlobals;
import com.zero.support.common.download.DownloadRequest;
import com.zero.support.common.download.DownloadTask;
import com.zero.support.common.util.Singleton;
import com.zero.support.work.TaskPool;

import java.io.File;
import java.io.IOException;

public class DownloadStorage {

    private final TaskPool<DownloadRequest, DownloadTask> store;
    private Context context;
    private final File downloadDir;
    private static Singleton<DownloadStorage> instanceHolder = new Singleton<DownloadStorage>() {
        @Override
        protected DownloadStorage create() {
            return new DownloadStorage(AppGlobals.getApplication());
        }
    };

    public static DownloadStorage getInstance() {
        return instanceHolder.get();
    }

    public DownloadStorage(Context context) {
        // The pool maps each DownloadRequest to a DownloadTask; VersionManager reaches it through
        // the package-private getStore.
        this.store = new TaskPool<>(DownloadTask.class);
        this.context = context;
        // Private files dir above API 24, external files dir otherwise
        if (Build.VERSION.SDK_INT > 24) {
            downloadDir = new File(context.getFilesDir(), "download");
        } else {
            downloadDir = context.getExternalFilesDir("download");
        }
    }

    TaskPool<DownloadRequest, DownloadTask> getStore() {
        return store;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public File getFile(String name) {
        File file = new File(downloadDir, name);
        try {
            // With a null directory, new File(null, name) is just name, so the check falls back to
            // the canonical path of the working directory.
            String base = (downloadDir == null ? new File("") : downloadDir).getCanonicalPath();
            // The trailing separator stops a sibling such as "/x/downloadOther/a" from passing as
            // a child of "/x/download".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            // Canonical paths resolve ".." and symbolic links, so "../a" fails here; an empty name
            // resolves to the directory itself, which lacks the trailing separator, and is
            // rejected too.
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("File name outside download dir: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve file name: " + name, e);
        }
        return file;
    }
}

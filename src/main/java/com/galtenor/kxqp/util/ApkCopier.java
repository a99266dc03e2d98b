package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an APK to a new place through a ".tmp" file, keeping the copy only when it parses as
 * an APK.
 */
public class ApkCopier {

    private static final String TAG = "ApkCopier";

    private ApkCopier() {
    }

    /**
     * Copies {@code srcPath} to {@code dstPath}. An existing target is replaced only with
     * {@code overwrite}. Returns true when the target now holds a readable APK.
     */
    public static boolean copy(Context context, String srcPath, String dstPath, boolean overwrite) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (!src.isFile()) {
            return false;
        }
        if (dst.exists() && !overwrite) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(dstPath + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            Log.w(TAG, "copy: " + srcPath + " -> " + dstPath, e);
            tmp.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        if (context.getPackageManager().getPackageArchiveInfo(tmp.getAbsolutePath(), 0) == null) {
            Log.w(TAG, "copy: not a readable apk " + srcPath);
            tmp.delete();
            return false;
        }
        if (dst.exists()) {
            dst.delete();
        }
        boolean renamed = tmp.renameTo(dst);
        Log.d(TAG, "copy: " + srcPath + " -> " + dstPath + ", " + renamed);
        return renamed;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}

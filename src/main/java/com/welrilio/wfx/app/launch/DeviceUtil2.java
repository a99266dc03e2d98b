package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a built-in apk between the app's data dir and the SD card: a single apk file, or a
 * folder of split apks.
 */
public class DeviceUtil2 {
    private static final String TAG = "DeviceUtil2";

    /**
     * Copies src (file or folder of .apk files) to dst; an existing dst is replaced only when
     * overwrite is set. Returns whether dst holds the copy afterwards.
     */
    public static boolean copyApk(Context context, String src, String dst, boolean overwrite) {
        if (src == null || dst == null || src.equals(dst)) {
            return false;
        }
        File from = new File(src);
        File to = new File(dst);
        if (!from.exists()) {
            return false;
        }
        try {
            if (from.isDirectory()) {
                File[] apks = from.listFiles((dir, name) -> name.endsWith(".apk"));
                if (apks == null || apks.length == 0) {
                    return false;
                }
                to.mkdirs();
                for (File apk : apks) {
                    copyFile(apk, new File(to, apk.getName()), overwrite);
                }
                return true;
            }
            return copyFile(from, to, overwrite);
        } catch (IOException e) {
            Log.e(TAG, "copyApk: " + src + " -> " + dst + ", " + e.getMessage());
            return false;
        }
    }

    private static boolean copyFile(File from, File to, boolean overwrite) throws IOException {
        if (to.exists() && !overwrite) {
            return true;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(to.getAbsolutePath() + ".tmp");
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        to.delete();
        if (!temp.renameTo(to)) {
            temp.delete();
            return false;
        }
        return true;
    }
}

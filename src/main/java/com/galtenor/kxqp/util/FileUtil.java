package com.galtenor.kxqp.util;

import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/**
 * File helpers for downloaded and copied APKs and app data: recursive delete, copy, read, and
 * removal of an APK that cannot be opened.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Deletes a file, or a directory with everything in it. A missing file is left alone.
     */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (!FileUtils.deleteQuietly(file)) {
            Log.d(TAG, "deleteAll: could not delete " + file);
        }
    }

    public static void delete(File file) {
        deleteAll(file);
    }

    public static void deleteFile(File file) {
        deleteAll(file);
    }

    /**
     * Deletes the APK file when it is empty or cannot be opened as a zip archive, so that only a
     * usable file remains.
     */
    public static void deleteIfInvalid(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        boolean valid = false;
        if (file.length() > 0) {
            try (ZipFile zip = new ZipFile(file)) {
                valid = zip.size() > 0;
            } catch (IOException e) {
                Log.d(TAG, "deleteIfInvalid: " + file + " " + e);
            }
        }
        if (!valid) {
            deleteAll(file);
        }
    }

    /**
     * Copies src to dest, creating dest's parent directories; false when the copy failed.
     */
    public static boolean copyFile(String src, String dest) {
        try {
            FileUtils.copyFile(new File(src), new File(dest));
            return true;
        } catch (IOException e) {
            Log.d(TAG, "copyFile: " + src + " -> " + dest + " " + e);
            return false;
        }
    }

    /**
     * The file's content as UTF-8 text; null when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.d(TAG, "readFile: " + path + " " + e);
            return null;
        }
    }
}

package com.galtenor.kxqp.util;

/**
 * Names of the files the launcher keeps in the app's data dir.
 */
public class FileNameUtil {
    private static final String CACHE_FILE_NAME = "launch_cache.json";
    private static volatile FileNameUtil instance;

    private FileNameUtil() {
    }

    public static FileNameUtil getInstance() {
        if (instance == null) {
            synchronized (FileNameUtil.class) {
                if (instance == null) {
                    instance = new FileNameUtil();
                }
            }
        }
        return instance;
    }

    /** The launch cache file; a delayed retry of a launch deletes it first. */
    public String getCacheFileName() {
        return CACHE_FILE_NAME;
    }
}

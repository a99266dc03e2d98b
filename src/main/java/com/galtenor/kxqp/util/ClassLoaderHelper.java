package com.galtenor.kxqp.util;

import android.util.Log;

/**
 * The class loader the app loads its own and its dynamically loaded classes through (set by
 * PlatSdk.initProcess).
 */
public class ClassLoaderHelper {

    public static ClassLoader classLoader;

    private ClassLoaderHelper() {
    }

    /** The named class through {@link #classLoader} (or this class's loader), or null when absent. */
    public static Class<?> loadClass(String className) {
        ClassLoader loader = classLoader != null ? classLoader : ClassLoaderHelper.class.getClassLoader();
        try {
            return Class.forName(className, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d("ClassLoaderHelper", "loadClass: not found " + className);
            return null;
        }
    }
}

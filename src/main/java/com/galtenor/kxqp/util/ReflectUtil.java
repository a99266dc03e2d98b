package com.galtenor.kxqp.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Class lookups and static calls by name, through the class loader that also sees the loaded ad
 * jars.
 */
public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /** Loader to look classes up with; null means this class's own loader. */
    public static ClassLoader classLoader;

    /** The named class, or null when no loader knows it. */
    public static Class loadClass(String className) {
        ClassLoader loader = classLoader != null ? classLoader : ReflectUtil.class.getClassLoader();
        try {
            return Class.forName(className, true, loader);
        } catch (Throwable e) {
            Log.d(TAG, "loadClass: " + className + " not found");
            return null;
        }
    }

    /** Calls clazz's static method name(types) with args; null when it is missing or throws. */
    public static Object invokeStaticMethod(Class[] types, Object[] args, String name, Class clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            Method method = clazz.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            Log.d(TAG, "invokeStaticMethod: " + clazz.getName() + "." + name + ": " + e);
            return null;
        }
    }
}

/*
 * Declares seven static native methods, implemented outside Java and bound through JNI, plus a
 * public enabled flag. The annotation silences the missing-JNI-function and unused warnings.
 */
package com.welrilio.wfx.util.log;

@SuppressWarnings({"JniMissingFunction", "unused"})
public class LogUtil {

    public static native void a(String value);

    public static native void d(String tag, String content);

    public static native void e(String tag, String content);

    public static native void c(String tag, String content);

    public static native void b(String tag, String content);

    public static native void f(String tag, String content);

    public static boolean enabled;

    public static native void g(String tag, String content);

}

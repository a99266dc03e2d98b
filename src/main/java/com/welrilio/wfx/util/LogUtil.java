/*
 * Extends the log package's LogUtil with four static native methods bound through JNI, a public
 * verbose flag, and a functional interface that yields a message string when called.
 */
package com.welrilio.wfx.util;

public class LogUtil extends com.welrilio.wfx.util.log.LogUtil {

    public static native void i(boolean is,boolean in);

    public static boolean verbose;

    @FunctionalInterface
    public interface MessageSupplier {
        String get();
    }

    public static native void j(String tag, String message);

    public static native void h(String tag, MessageSupplier supplier);

    public static native void k(String tag,String msg);

}

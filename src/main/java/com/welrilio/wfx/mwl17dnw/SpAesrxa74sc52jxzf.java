/*
 * Declares a preferences helper whose behaviour lives entirely in native methods: a static b takes
 * a shared key, a static d returns an instance, and instance methods write or read
 * SharedPreferences entries by key with boolean, int or String values, or act on a Context alone.
 * Java holds only the signatures and two public static fields; all storage logic is decided on the
 * native side.
 */
package com.welrilio.wfx.mwl17dnw;

import android.content.Context;
import android.content.SharedPreferences;

// Method names are bound to the native library and must not change.
public class SpAesrxa74sc52jxzf {

    public static native void b(String sharedKey);

    public static final String TAG = "SpAesrxa74sc52jxzf";

    public static SpAesrxa74sc52jxzf instance;

    /**
     * Takes no action; d is the native way to obtain an instance.
     */
    @Deprecated
    public SpAesrxa74sc52jxzf() {
        /* Nothing */
    }

    public static native SpAesrxa74sc52jxzf d();

    public native boolean a(Context context);

    public native void o(SharedPreferences sp, String key, boolean value);

    public native void r(SharedPreferences sp, String key, int value);

    public native void p(SharedPreferences sp, String key, boolean value);

    public native void t(SharedPreferences sp, String key, String value);

    public native void q(Context context);

    public native boolean c(SharedPreferences sp, String key);

    public native int e(Context ctx, String key);

    public native boolean g(Context ctx);

    public native boolean l(Context ctx);

    public native void m(Context context, boolean flag);

    public native int k(Context ctx);

    public native void n(Context ctx, int version);

    public native void s(Context context, int level);

    public native int f(SharedPreferences sp, String key);

    public native String j(SharedPreferences sp, String key);

    public native String h(Context ctx);

    public native String i(Context ctx);

    public static String sharedKey;
}

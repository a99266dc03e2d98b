package com.galtenor.kxqp.util;

import android.util.Log;

/**
 * The app's log helper over android.util.Log; callers use several names for the same levels.
 * configure(...) sets the process's log switches; debug turns output on at run time (log capture).
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";

    /** Whether the log methods write; set by configure(...). */
    public static boolean enabled = true;

    /**
     * The debug switch: turned on while logs are being captured (debug-only logs and screens); the
     * log methods then write even when disabled.
     */
    public static boolean debug = false;

    /** Whether verbose(...) writes; set by configure(...). */
    public static boolean verboseEnabled = false;

    /** Supplies a message only when it is going to be written. */
    public interface MessageSupplier {
        String get();
    }

    public static void configure(boolean logEnabled, boolean verbose) {
        enabled = logEnabled;
        verboseEnabled = verbose;
    }

    public static void d(String tag, String msg) {
        if (enabled || debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled || debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled || debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void c(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    /** Written even when logging is turned off. */
    public static void force(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        if ((enabled || debug) && verboseEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, MessageSupplier supplier) {
        if ((enabled || debug) && verboseEnabled) {
            Log.v(tag, String.valueOf(supplier.get()));
        }
    }
}

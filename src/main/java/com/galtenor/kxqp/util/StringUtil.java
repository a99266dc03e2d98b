package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Small string helpers: emptiness, lenient number parsing and string resources looked up by name.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** The decimal int in {@code s} (surrounding blanks ignored), or 0 when there is none. */
    public static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The string resource called {@code name}, or "" when the app has none. */
    public static String getString(Context context, String name) {
        return StringResUtil.getString(context, name);
    }
}

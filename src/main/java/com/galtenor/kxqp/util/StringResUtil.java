package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Reads strings, colours and layouts from the app's resources, by id or, for strings, by name.
 */
public class StringResUtil {

    private StringResUtil() {
    }

    /** The string with the given id. */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /** The string resource called {@code name}, or "" when the app has no such string. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** The colour with the given id, as an ARGB int. */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    /** Inflates the layout with the given id, unattached. */
    public static View getLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** The layout id to show for {@code layoutId}; the app has one variant of each layout. */
    public static int getLayoutId(Context context, int layoutId) {
        return layoutId;
    }
}

package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Reads colours and strings from resources and inflates layouts for the user pages.
 */
public class ColorUtil {

    private ColorUtil() {
    }

    /** The colour with the given id, as an ARGB int. */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    /** The string with the given id. */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /** The string resource called {@code name}, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** Inflates the layout with the given id for {@code activity}, unattached. */
    public static View inflateView(Activity activity, int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }
}

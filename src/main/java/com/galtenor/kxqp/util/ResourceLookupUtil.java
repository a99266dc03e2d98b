package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds layouts and drawables by resource name (through getIdentifier), for pages that pick their
 * resources by name.
 */
public class ResourceLookupUtil {

    /** Name of the theme pack in use; this build ships none, so it stays the empty literal. */
    private static final String THEME_NAME = "";

    private ResourceLookupUtil() {
    }

    /** The id of the layout called {@code name}, 0 if there is none. */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** The id of the drawable called {@code name}, 0 if there is none. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Inflates the layout called {@code name}, unattached. */
    public static View inflateLayout(Context context, String name) {
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
    }

    /** The drawable called {@code name}. */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name));
    }

    /** The state-list (selector) drawable called {@code name}; a new instance on each call. */
    @SuppressWarnings("deprecation")
    public static Drawable getSelectorDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name)).mutate();
    }

    /** The name of the theme pack in use, "" when the default look is used. */
    public static String getThemeName() {
        return THEME_NAME;
    }
}

package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galtenor.kxqp.util.resource.ResourceUtil;

/**
 * Sets the backgrounds of a page's views (by drawable or by drawable resource) and finds views under a
 * root; the name argument only labels the view in the log.
 */
public class ImageViewUtil {

    private ImageViewUtil() {
    }

    /** Gives {@code view} the background {@code drawable}; nothing when either is null. */
    public static void applyBackground(View view, Drawable drawable, String viewName) {
        if (view == null || drawable == null) {
            return;
        }
        ResourceUtil.setBackground(view, drawable, viewName);
    }

    /** Same as {@link #applyBackground(View, Drawable, String)}. */
    public static void setBackground(View view, Drawable drawable, String viewName) {
        applyBackground(view, drawable, viewName);
    }

    /** Gives {@code view} the drawable resource {@code resId} as background; nothing for id 0. */
    public static void setViewBackground(View view, int resId, String viewName) {
        if (view == null || resId == 0) {
            return;
        }
        view.setBackgroundResource(resId);
    }

    /** Same as {@link #setViewBackground(View, int, String)}. */
    public static void setBackgroundResource(View view, int resId, String viewName) {
        setViewBackground(view, resId, viewName);
    }

    /** The view with {@code id} under {@code root}; null when there is none. */
    public static View findView(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }
}

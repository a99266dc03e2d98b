package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.View;

/**
 * Finds a view under a page's root and tags it with the number the page's click handler switches on.
 */
public class ViewTagUtil {

    private static volatile ViewTagUtil instance;

    private ViewTagUtil() {
    }

    public static ViewTagUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewTagUtil.class) {
                if (instance == null) {
                    instance = new ViewTagUtil();
                }
            }
        }
        return instance;
    }

    /** The view with {@code id} under {@code root}, tagged {@code tag}; null when there is none. */
    public View findAndTag(View root, int id, int tag) {
        if (root == null) {
            return null;
        }
        View view = root.findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }
}

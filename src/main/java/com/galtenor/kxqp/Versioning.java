package com.galtenor.kxqp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets view backgrounds the same way on every API level (setBackground from API 16,
 * setBackgroundDrawable before it).
 */
public final class Versioning {

    private Versioning() {
    }

    /** Sets the drawable resource {@code resId} as the background of {@code view}. */
    public static void setBackgroundDrawable(int resId, View view, Context context) {
        setBackgroundDrawable(resId, view, context.getResources());
    }

    /** Sets the drawable resource {@code resId}, read from {@code res}, as the background of {@code view}. */
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(int resId, View view, Resources res) {
        setBackground(view, res.getDrawable(resId));
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}

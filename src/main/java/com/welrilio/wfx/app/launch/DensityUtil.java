package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp and sp to pixels and reads the screen width.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /** Converts dp to whole pixels, rounded to the nearest. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** Converts sp (scaled text size) to whole pixels, rounded to the nearest. */
    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return Math.round(sp * scaledDensity);
    }

    /** The screen width in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}

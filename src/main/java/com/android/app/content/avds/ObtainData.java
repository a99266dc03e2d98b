package com.android.app.content.avds;

import android.content.Context;

/**
 * Screen measures for the ad views.
 */
public class ObtainData {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

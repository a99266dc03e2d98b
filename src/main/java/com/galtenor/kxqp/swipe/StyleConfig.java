package com.galtenor.kxqp.swipe;

import android.content.Context;

import com.galtenor.dualaid.common.SpM;

/**
 * The theme style the user picked on the theme page ("style_config"/"style"); style 7, the
 * recommended one, until another is picked.
 */
public class StyleConfig {

    /** The style used until the user picks one. */
    public static final int DEFAULT_STYLE = 7;

    private static final String SP_FILE = "style_config";
    private static final String KEY_STYLE = "style";

    private StyleConfig() {
    }

    public static int getStyle(Context context) {
        return SpM.getInt(context, SP_FILE, KEY_STYLE, DEFAULT_STYLE);
    }

    public static void setStyle(Context context, int style) {
        SpM.putInt(context, SP_FILE, KEY_STYLE, style);
    }
}

package com.galtenor.kxqp.ui;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.swipe.StyleConfig;
import com.galtenor.kxqp.util.StyleUtil;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * The look of the settings pages for the theme style in use (StyleConfig): the blue style has the
 * blue accent and row dividers, the white style dark title text on a plain page. The card, flat and
 * compact looks belong to styles this build does not ship, so they are off.
 */
public class UiStyle {

    private UiStyle() {
    }

    private static String styleKey() {
        Context context = ContextHolder.getContext();
        int style = context != null ? StyleConfig.getStyle(context) : StyleConfig.DEFAULT_STYLE;
        return StyleUtil.getStyleKey(style);
    }

    private static boolean isWhite() {
        return TextUtils.equals(styleKey(), StyleUtil.KEY_WHITE);
    }

    public static boolean isDarkTitleStyle() {
        return isWhite();
    }

    public static boolean isPlainStyle() {
        return isWhite();
    }

    public static boolean isBlueAccentStyle() {
        return TextUtils.equals(styleKey(), StyleUtil.KEY_BLUE);
    }

    public static boolean isDividerStyle() {
        return isBlueAccentStyle();
    }

    public static boolean isCardStyle() {
        return false;
    }

    public static boolean isFlatStyle() {
        return false;
    }

    public static boolean isCompactStyle() {
        return false;
    }
}

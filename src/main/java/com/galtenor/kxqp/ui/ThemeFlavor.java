package com.galtenor.kxqp.ui;

import com.galtenor.kxqp.util.ResourceLookupUtil;

/**
 * Which look the theme pack in use gives the pages (white, light or plain); the default look is none
 * of them.
 */
public class ThemeFlavor {

    private ThemeFlavor() {
    }

    public static boolean isWhiteTheme() {
        return "white".equals(ResourceLookupUtil.getThemeName());
    }

    public static boolean isLightTheme() {
        return "light".equals(ResourceLookupUtil.getThemeName());
    }

    public static boolean isPlainTheme() {
        return "plain".equals(ResourceLookupUtil.getThemeName());
    }
}

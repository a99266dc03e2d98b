package com.galtenor.kxqp.util;

/**
 * Names of the theme styles: the key of each style and the name of the string resource that
 * titles it on the theme page. Style 7 is the blue style, style 8 the white one.
 */
public class StyleUtil {

    public static final int STYLE_BLUE = 7;
    public static final int STYLE_WHITE = 8;

    public static final String KEY_BLUE = "style_blue";
    public static final String KEY_WHITE = "style_white";

    private StyleUtil() {
    }

    /** The name of the string resource that titles the style; an unknown style is titled as blue. */
    public static String getStyleName(int style) {
        return style == STYLE_WHITE ? "style_name_white" : "style_name_blue";
    }

    /** The key of the style; an unknown style counts as blue. */
    public static String getStyleKey(int style) {
        return style == STYLE_WHITE ? KEY_WHITE : KEY_BLUE;
    }
}

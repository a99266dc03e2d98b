package com.galtenor.kxqp.util;

/** The home screen's display style, as GlobalConfig last set it from the A/B group. */
public class DisplayStyleHelper {
    private static int style;

    public static void setStyle(int displayStyle) {
        style = displayStyle;
    }
}

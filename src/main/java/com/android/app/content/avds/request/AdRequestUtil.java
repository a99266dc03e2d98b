package com.android.app.content.avds.request;

/**
 * Slot names of the ad positions, as the ad config names its slots ("splash_main" ...).
 */
public class AdRequestUtil {

    /** 1 main screen, 2 app start, 3 shortcut, 4 back from home, 5 app switch. */
    public static String getPosId(int position) {
        switch (position) {
            case 1:
                return "main";
            case 2:
                return "app";
            case 3:
                return "shortcut";
            case 4:
                return "home";
            case 5:
                return "switch";
            default:
                return "other";
        }
    }
}

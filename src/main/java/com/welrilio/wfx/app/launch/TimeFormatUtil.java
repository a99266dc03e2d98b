package com.welrilio.wfx.app.launch;

import java.util.Locale;

/**
 * Formats a count of seconds as a countdown text, "HH:mm:ss".
 */
public class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    public static String formatSeconds(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }
}

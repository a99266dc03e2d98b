package com.welrilio.wfx.app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time texts in Beijing time.
 */
public class TimeUtil {

    /** millis as "yyyy-MM-dd HH:mm:ss.SSS" in Beijing time (GMT+8). */
    public static String getBeiJinTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(millis));
    }
}

/*
 * Decides from stored timestamps whether a splash screen may show, keeping separate state for each
 * entry source in the "adSwitcher" preferences. recordSplashStart stores a source's first start
 * time once. isSplashReady later treats that time as the origin of a grid of period-minute
 * windows, moving it forward or back as time passes. Both methods map from to the same suffix (3
 * shortcut, 4 or 5 home, 2 app, any other value none), so the two must stay in step.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SplashTimeUtil {
    public static void recordSplashStart(Context context, int from) {
        String suffix = "";
        switch (from) {
            case 3:
                suffix = "_shortcut";
                break;
            case 4:
            case 5:
                suffix = "_home";
                break;
            case 2:
                suffix = "_app";

        }
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        boolean started = sp.getBoolean("is_pri_minute_used" + suffix, false);
        // The flag makes this a one-time write per suffix; later calls keep the first start time,
        // which isSplashReady then moves itself.
        if (!started) {
            sp.edit()
                    .putBoolean("is_pri_minute_used" + suffix, true)
                    .putLong("splash_start_time" + suffix, System.currentTimeMillis())
                    .apply();
        }
    }

    public static boolean isSplashReady(final Context context, int period, long last,
                                        int showTimeMin, int from) {
        // period is in minutes. The values 0 and -1 mean always show and never show, and both skip
        // all stored state.
        if (period == 0) {
            Log.d("SplashTimeUtil", "isReady: every time show splash");
            return true;
        } else if (period == -1) {
            Log.d("SplashTimeUtil", "isReady: every time no ad");
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        String suffix = "";
        // The same suffixes as recordSplashStart, so the recorded start is read back.
        switch (from) {
            case 3:
                suffix = "_shortcut";
                break;
            case 4:
            case 5:
                suffix = "_home";
                break;
            case 2:
                suffix = "_app";
                break;
            default:
                break;
        }
        String key = "splash_start_time" + suffix;
        long startTime = sp.getLong(key, 0);
        String key1 = "splash_last_period" + suffix;
        int period0 = sp.getInt(key1, 0);
        // The passed period is saved for the next call, but a non-zero stored period wins for this
        // one: with 60 stored and 30 passed, this call uses 60 and the next uses 30.
        if (period0 != period) {
            sp.edit().putInt(key1, period).apply();
        }
        // a stored period takes precedence over the passed one
        if (period0 != 0) {
            period = period0;
        }
        long cur = System.currentTimeMillis();
        Log.v("SplashTimeUtil", "isReady: cur minus start>>>>" + (cur - startTime) / (60 * 1000));
        Log.d("SplashTimeUtil", "isReady: " + cur + ", " + last + ", " + startTime + ", " +
                60000);
        // With no recorded start for this suffix, no splash is shown.
        if (startTime <= 0) {
            return false;
        }
        // last is the previous show time in ms. When it falls before the start, showing needs the
        // start reached and showTimeMin minutes passed since last.
        if (last < startTime) {
            boolean canShow = (cur >= startTime && cur - last >= showTimeMin * 60000L);
            // If the clock is at least showTimeMin before last, the start moves back to the last
            // grid point before cur and the method returns true. Example: start 100 min, cur 40,
            // period 30 gives (60 / 30 + 1) × 30 = 90, so the new start is 10.
            if (cur < last && last - cur >= showTimeMin * 60000L) {
                long nearestDiff = ((startTime - cur) / (period * 60000L) + 1) * period * 60000L;
                long nearest = startTime - nearestDiff;
                sp.edit().putLong(key, nearest).apply();
            } else {
                return canShow;
            }
        } else {
            // Otherwise the start moves to the first grid point after last. Example: start 0, last
            // 50, period 30 gives 50 % 30 = 20 and nearest = 50 − 20 + 30 = 60; cur 55 returns
            // false, while cur 70 with showTimeMin 5 returns true.
            if (cur >= last || (last - cur) < showTimeMin * 60000L) {
                long nearestDiff = (last - startTime) % (period * 60000L);
                long nearest = last - nearestDiff + period * 60000L;
                Log.v("SplashTimeUtil",
                        "isReady: nearest minus last>>>>" + (nearest - last) / (60 * 1000));
                sp.edit().putLong(key, nearest).apply();
                if (cur <= nearest) {
                    return false;
                }
                if (cur - last < showTimeMin * 60 * 1000L) {
                    return false;
                }
            } else {
                // Here cur lies well before last. A start later than cur is pulled back below cur
                // as in the branch above, and true is returned.
                if (cur < startTime) {
                    long nearestDiff = ((startTime - cur) / (period * 60000L) + 1) * period * 60000L;
                    long nearest = startTime - nearestDiff;
                    sp.edit().putLong(key, nearest).apply();
                }
            }
        }
        return true;
    }
}

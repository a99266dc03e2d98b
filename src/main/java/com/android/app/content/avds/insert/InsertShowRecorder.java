package com.android.app.content.avds.insert;

import android.content.Context;

import com.android.app.content.avds.InitFactory;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * Remembers when an interstitial was last shown (in the "adSwitcherTime" preferences), which
 * {@link AdInsertChecker#checkTimeIsOk} measures the interstitial interval from.
 */
public class InsertShowRecorder {

    static final String KEY_LAST_TIME = "insert_lasttime";

    private InsertShowRecorder() {
    }

    /** An interstitial is on screen now. */
    public static void record() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(InitFactory.ADTIMESP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_TIME, System.currentTimeMillis()).apply();
    }

    /** When the last interstitial was shown (epoch millis), 0 when none was. */
    static long getLastShowTime(Context context) {
        return context.getSharedPreferences(InitFactory.ADTIMESP_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_LAST_TIME, 0L);
    }
}

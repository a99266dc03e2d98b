package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.dualaid.common.SpM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts clone starts per day and reports the first start of each day to analytics.
 */
public class StartMonitor {

    private static final String TAG = "StartMonitor";
    private static final String SP_FILE = "start_monitor";
    private static final StartMonitor INSTANCE = new StartMonitor();

    private StartMonitor() {
    }

    public static StartMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onStart(Context context) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String lastDay = SpM.getString(context, SP_FILE, "day", "");
        int count = today.equals(lastDay) ? SpM.getInt(context, SP_FILE, "day_count", 0) : 0;
        count++;
        SpM.putString(context, SP_FILE, "day", today);
        SpM.putInt(context, SP_FILE, "day_count", count);
        Log.d(TAG, "onStart: " + today + ", count = " + count);
        if (count == 1) {
            BiEventBuilder.create().put("da_day", today).send("da_clone_start_daily");
        }
    }
}

/*
 * Logs the current epoch milliseconds at info level, and logs the size of a new one-element list,
 * which is always S:1.
 */
package com.welrilio.wfx;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogHelperA {
    public void logTimestamp() {
        Log.i("S", "" + System.currentTimeMillis());
    }

    public void logListSize() {
        List<String> list = new ArrayList<>();
        list.add("data");
        Log.d("L", "S:" + list.size());
    }
}

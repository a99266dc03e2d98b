/*
 * Both methods log the current epoch milliseconds at info level under tag S.
 */
package com.welrilio.wfx;

import android.util.Log;

public class LogHelperC {
    public void logTimestamp() {
        Log.i("S", "" + System.currentTimeMillis());
    }

    public void logTimestampAgain() {
        long now = System.currentTimeMillis();
        Log.i("S", "" + now);
    }
}

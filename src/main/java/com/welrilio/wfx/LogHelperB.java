/*
 * Logs the current epoch time in milliseconds at info level under tag S.
 */
package com.welrilio.wfx;

import android.util.Log;

public class LogHelperB {
    public void logTimeMillis() {
        Log.i("S", "" + System.currentTimeMillis());
    }
}

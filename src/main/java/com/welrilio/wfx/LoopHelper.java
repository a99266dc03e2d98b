/*
 * Both methods add 0 through 4 and log the result, 10, at verbose level as R:10 under tag M.
 */
package com.welrilio.wfx;

import android.util.Log;

public class LoopHelper {
    public void logLoopSum() {
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += i;
        }
        Log.v("M", "R:" + sum);
    }

    public void logLoopSumAgain() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            value += i;
        }
        Log.v("M", "R:" + value);
    }
}

/*
 * Two logging methods: one logs an error when a random draw exceeds 0.5, the other logs the
 * millisecond clock only when it is even.
 */
package com.welrilio.wfx;

import android.util.Log;

public class ExceptionHelperA {
    public void logRandomException() {
        try {
            double temp = Math.random();
            if (temp > 0.5) {
                throw new Exception("E");
            }
        } catch (Exception e) {
            Log.e("E", e.getMessage());
        }
    }

    public void logEvenTime() {
        long now = System.currentTimeMillis();
        if (now % 2 == 0) {
            Log.d("T", "V1:" + now);
        }
    }
}

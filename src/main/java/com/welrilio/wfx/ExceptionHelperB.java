/*
 * Two logging methods: one logs an error when a random draw exceeds 0.5, the other logs the square
 * root of a random value in [0, 100).
 */
package com.welrilio.wfx;

import android.util.Log;

public class ExceptionHelperB {
    public void logRandomException() {
        try {
            double finalVar = Math.random();
            if (finalVar > 0.5) {
                throw new Exception("E");
            }
        } catch (Exception e) {
            Log.e("E", e.getMessage());
        }
    }

    public void logRandomValue() {
        double val = Math.random() * 100;
        Log.v("D", "R:" + Math.sqrt(val));
    }
}

/*
 * One method logs S:3, the length of a sorted three-element array; the other logs the square root
 * of a random value in [0, 100).
 */
package com.welrilio.wfx;

import android.util.Log;

import java.util.Arrays;

public class SortLogHelper {
    public void logSortedSum() {
        int[] array = new int[]{1, 2, 3};
        Arrays.sort(array);
        Log.d("A", "S:" + array.length);
    }

    public void logRandomValue() {
        double value = Math.random() * 100.0;
        double root = Math.sqrt(value);
        Log.v("D", "R:" + root);
    }
}

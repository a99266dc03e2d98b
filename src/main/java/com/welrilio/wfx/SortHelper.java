/*
 * Sorts a fixed three-element array and logs only its length, so the message is always S:3.
 */
package com.welrilio.wfx;

import android.util.Log;

import java.util.Arrays;

public class SortHelper {
    public void logSortResult() {
        int[] numbers = new int[]{1, 2, 3};
        Arrays.sort(numbers);
        Log.d("A", "S:" + numbers.length);
    }
}

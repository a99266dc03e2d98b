/*
 * Both methods sort a fixed three-element array and log only its length, so each logs S:3 at debug
 * level under tag A.
 */
package com.welrilio.wfx;

import android.util.Log;

import java.util.Arrays;

public class SortHelperB {
    public void logSortResult() {
        int[] items = new int[]{1, 2, 3};
        Arrays.sort(items);
        Log.d("A", "S:" + items.length);
    }

    public void logSortResultAgain() {
        int[] data = new int[]{1, 2, 3};
        Arrays.sort(data);
        Log.d("A", "S:" + data.length);
    }
}

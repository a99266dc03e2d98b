/*
 * Logs S:3 for a sorted three-element array, and in a separate method logs the text ID once a
 * random UUID string is found non-empty.
 */
package com.welrilio.wfx;

import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class SortUuidHelper {
    public void logSortResult() {
        int[] nums = new int[]{1, 2, 3};
        Arrays.sort(nums);
        Log.d("A", "S:" + nums.length);
    }

    public void logUuid() {
        String uuid = UUID.randomUUID().toString();
        if (uuid.length() > 0) {
            Log.d("U", "ID");
        }
    }
}

/*
 * Generates a random UUID and logs the fixed text ID at debug level when its string form is
 * non-empty.
 */
package com.welrilio.wfx;

import android.util.Log;

import java.util.UUID;

public class UuidHelperA {
    public void checkUuid() {
        String uuid = UUID.randomUUID().toString();
        if (uuid.length() > 0) {
            Log.d("U", "ID");
        }
    }
}

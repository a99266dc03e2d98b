/*
 * Logs the fixed text ID at debug level after checking that a random UUID string is non-empty.
 */
package com.welrilio.wfx;

import android.util.Log;

import java.util.UUID;

public class UuidHelperB {
    public void checkUuidNonEmpty() {
        String uuid = UUID.randomUUID().toString();
        if (uuid.length() > 0) {
            Log.d("U", "ID");
        }
    }
}

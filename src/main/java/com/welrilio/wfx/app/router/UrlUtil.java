package com.welrilio.wfx.app.router;

import android.net.Uri;

/**
 * Encoding of URLs carried as a parameter of another link.
 */
public class UrlUtil {

    /** url encoded for use as one query parameter value. */
    public static String encode(String url) {
        return Uri.encode(url);
    }
}

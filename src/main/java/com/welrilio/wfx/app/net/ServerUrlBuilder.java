package com.welrilio.wfx.app.net;

import com.galtenor.kxqp.util.CommonData;

/**
 * Builds the request URL of a server endpoint: a relative path (as the api-check config may hand
 * out) goes under CommonData's base URL, and every URL gets the supportType query the server reads.
 */
public class ServerUrlBuilder {

    private static final String SUPPORT_TYPE = "supportType=202207";

    /**
     * E.g. "http://h/config/global" gives "http://h/config/global?supportType=202207"; a URL that
     * already has a query gets "&supportType=202207". Null stays null.
     */
    public static String build(String url) {
        if (url == null) {
            return null;
        }
        String full = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = CommonData.getBaseUrl();
            full = base + (url.startsWith("/") ? url.substring(1) : url);
        }
        return full + (full.indexOf('?') >= 0 ? "&" : "?") + SUPPORT_TYPE;
    }
}

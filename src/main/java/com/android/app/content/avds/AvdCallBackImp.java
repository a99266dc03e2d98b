package com.android.app.content.avds;

import java.util.Map;

/**
 * Receives the raw events of a native (banner) ad: 100 request, 101 loaded, 102 shown (the ad's
 * view under "ad_view"), 103 clicked, 104 ad type, 105 error, 107 platform exposure, 109 data
 * ready. Subclasses override {@link #onHandle} and call super.
 */
public class AvdCallBackImp {

    public static final int ACTION_REQUEST = 100;
    public static final int ACTION_LOADED = 101;
    public static final int ACTION_SHOW = 102;
    public static final int ACTION_CLICK = 103;
    public static final int ACTION_AD_TYPE = 104;
    public static final int ACTION_ERROR = 105;
    public static final int ACTION_EXPOSURE = 107;
    public static final int ACTION_DATA_READY = 109;

    public void onHandle(int action, Map<String, Object> extra) {
    }
}

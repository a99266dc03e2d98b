package com.android.app.content.avds;

import java.util.Map;

/**
 * Receives the events of one ad of a round: 1000 request, 1001 filled, 1002 failed, 1003 timed
 * out, 1004 shown, 1005 clicked, 1006 platform exposure, 1007 factory state, 1008 self-rendered
 * exposure; and its dismissal. The map carries at least "adPlat" and "adId".
 */
public class AvdParallelCallBack {

    public static final int ACTION_REQUEST = 1000;
    public static final int ACTION_FILLED = 1001;
    public static final int ACTION_FAILED = 1002;
    public static final int ACTION_TIMEOUT = 1003;
    public static final int ACTION_SHOW = 1004;
    public static final int ACTION_CLICK = 1005;
    public static final int ACTION_EXPOSURE = 1006;

    public void onAdHandle(int action, Map<String, Object> map) {
    }

    /** The ad went away without saying why. */
    public void onAdDismissed() {
    }

    /**
     * @param dismissType 1 skipped or closed by the user, 2 the ad's own countdown ended
     */
    public void onAdDismissed(int dismissType) {
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;

/**
 * The id of the entrance (page or button) a purchase was started from, sent with mini-program pay
 * orders; 0 stands for the VIP page itself.
 */
public class EntranceIdHelper {

    private static final EntranceIdHelper INSTANCE = new EntranceIdHelper();

    /** Purchases are started from the VIP page; no other entrance is tracked. */
    private static final int ENTRANCE_VIP_PAGE = 0;

    private EntranceIdHelper() {
    }

    public static EntranceIdHelper getInstance() {
        return INSTANCE;
    }

    public int getEntranceId(Context context) {
        return ENTRANCE_VIP_PAGE;
    }
}

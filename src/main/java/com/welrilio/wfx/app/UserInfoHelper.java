package com.welrilio.wfx.app;

import android.content.Context;

/**
 * The app user's server uid as stored in the "userInfo" preferences; loaded by init and kept
 * for the process.
 */
public class UserInfoHelper {

    private static final UserInfoHelper INSTANCE = new UserInfoHelper();

    private volatile String uid;

    private UserInfoHelper() {
    }

    public static UserInfoHelper getInstance() {
        return INSTANCE;
    }

    /** Reads the stored uid; null when the user has none yet. */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        uid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
    }

    public String getUid() {
        return uid;
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.dualaid.common.SpM;

/**
 * Which WeChat space (uid) an app's WeChat login data belongs to, kept in "inner_app" as
 * wx_data_belong_pkg and wx_data_belong_uid_&lt;pkg&gt;.
 */
public class WxDataHelper {

    private static final String SP_FILE = "inner_app";

    private WxDataHelper() {
    }

    /** Ties {@code pkg}'s WeChat data to space {@code uid}; a uid below 0 unties it. */
    public static void setBelongUid(Context context, String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (uid < 0) {
            SpM.remove(context, SP_FILE, "wx_data_belong_uid_" + pkg);
            if (TextUtils.equals(pkg, SpM.getString(context, SP_FILE, "wx_data_belong_pkg", ""))) {
                SpM.remove(context, SP_FILE, "wx_data_belong_pkg");
            }
        } else {
            SpM.putInt(context, SP_FILE, "wx_data_belong_uid_" + pkg, uid);
            SpM.putString(context, SP_FILE, "wx_data_belong_pkg", pkg);
        }
    }
}

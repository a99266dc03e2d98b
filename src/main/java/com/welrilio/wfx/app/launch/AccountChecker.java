package com.welrilio.wfx.app.launch;

import android.content.Context;

import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;
import com.welrilio.wfx.launch.SpHelper;

/**
 * The ad platform accounts (logic platforms) a slot uses: resetting drops the server-assigned ones
 * of the slot, so its next round uses the accounts of the local config.
 */
public class AccountChecker {

    private static final String PREF_FILE = "ad_logic_account";

    public static void resetLogicAccountToLocal(Context context, ParellelAdLevelResultBean result) {
        if (result == null) {
            return;
        }
        SpHelper.remove(context, PREF_FILE, result.getTy() + "_" + result.getPos());
    }
}

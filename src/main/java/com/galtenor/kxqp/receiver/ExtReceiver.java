/*
 * Handles ".action.ext.done" broadcasts of type 9, which carry a semicolon-separated list of
 * running packages plus a mems string. It passes both to PlatSdk only when the list differs from
 * PlatSdk's current running map. The expected action prefix is the package stored in ext_app_info,
 * replaced by any multi-engine package the action starts with.
 */
package com.galtenor.kxqp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welrilio.wfx.app.GameUtil;
import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.PlatSdk;

import java.util.ArrayList;
import java.util.Map;

public class ExtReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        } else {
            return;
        }
        if (action == null) {
            return;
        }
        String pkg = SpM.getString(context, "ext_app_info", "pkg", "");
        ArrayList<String> packages = GameUtil.getMultiEnginePkgs(context);
        if (packages != null && !packages.isEmpty()) {
            for (String p : packages) {
                // There is no break, so when several packages prefix the action, the last match in
                // list order wins.
                if (action.startsWith(p)) {
                    pkg = p;
                }
            }
        }
        Log.d("ExtReceiver", "onReceive: action=" + action + ", apkg=" + pkg);
        if (action.equals(pkg + ".action.ext.done")) {
            int type = intent.getIntExtra("type", 0);
            if (type == 9) {
                String list = intent.getStringExtra("list");
                String mems = intent.getStringExtra("mems");

                Map<String, Boolean> activePkg = PlatSdk.getInstance().getRunningMap();
                boolean miss = false;
                int size = activePkg != null ? activePkg.size() : 0;
                int count = 0;
                if (!TextUtils.isEmpty(list)) {
                    String[] split = list.split(";");
                    // Trailing empty entries are dropped by split, so both "a;b" and "a;b;" count
                    // as 2.
                    count = split != null ? split.length : 0;
                    for (String s : split) {
                        if (activePkg != null && !activePkg.containsKey(s)) {
                            miss = true;
                        }
                    }
                }

                // Example: with map {a, b} and list "a;c", the sizes match but c is missing, so
                // the list is sent. An empty list sends only when the map is non-empty, because
                // count 0 then differs from size.
                if (count != size || miss) {
                    PlatSdk.getInstance().setRunningList(list, mems);
                }
            }
        }
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welrilio.wfx.R;

/**
 * Tells the user, once a clone install reaches 100 %, that the app has been added.
 */
public class InstallToast {

    private InstallToast() {
    }

    public static void show(Context context, int progress, String pkg) {
        if (context == null || pkg == null || progress < 100) {
            return;
        }
        CharSequence label = pkg;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            label = info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ToastUtil.show(context, context.getString(R.string.install_toast_done, label));
    }
}

/*
 * Keeps a list of locked entries in the lock_app preferences as one comma-separated string. Each
 * entry is a key such as the package_uid form built by getLockKey. An entry counts as locked only
 * when the vip or context check passes, AbTestSwitch is off, the current user has a stored lock
 * password, and the key is in the list. The preferences handle is cached on first use, so the
 * first context given decides which file object is used.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.welrilio.wfx.app.AbTestSwitch;

/**
 * 应用锁
 */
public class LockAppManager {

    private static LockAppManager instance;
    private SharedPreferences lockPreferences;

    private LockAppManager() {

    }

    /**
     * Creates the single instance lazily and locks on the class only while it is still null.
     */
    public static LockAppManager getInstance() {
        if (instance == null) {
            synchronized (LockAppManager.class) {
                if (instance == null) {
                    instance = new LockAppManager();
                }
            }
        }
        return instance;
    }

    public boolean isAppLocked(Context context, GaltenorAppInfo appInfo) {
        return isPackageLocked(context, getLockKey(appInfo));
    }

    public boolean isPackageLocked(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        // A non-vip user passes only when ContextHolder accepts the context. Either condition is
        // enough to go on.
        if (!VipStatusHelper.isVip(context) && !ContextHolder.isValidContext(context)) {
            return false;
        }

        if (AbTestSwitch.isEnabled()) {
            return false;
        }

        // With no password for the current user, nothing is treated as locked, whatever the list
        // holds.
        if (TextUtils.isEmpty(getLockPassword(context))) {
            return false;
        }

        String lockPackageList = getLockPreferences(context).getString("lock_app_package", "");
        if (!TextUtils.isEmpty(lockPackageList) && packageName != null) {
            // Exact, case-sensitive match against each entry. A null key, which getLockKey returns
            // for an empty package name, is never locked.
            String[] packgeList = lockPackageList.split(",");
            if (packgeList != null && packgeList.length > 0) {
                for (String p : packgeList) {
                    if (packageName.equals(p)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getLockPassword(Context context) {
        // The password key is per user: user name u1 reads lockPass_u1, and with no stored user
        // the key is lockPass_no_username.
        String currentUser = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
                .getString("USER_NAME", "no_username");
        return getLockPreferences(context).getString(
                "lockPass_" + currentUser, "");
    }

    public synchronized void unlockPackage(Context context, String packageName) {
        if (context == null) {
            return;
        }
        if (packageName == null) {
            return;
        }

        SharedPreferences lockPrefers = getLockPreferences(context);
        String lockPackageList = lockPrefers.getString("lock_app_package", "");
        // Example: the list "a_1,b_2" and key a_1 give ["", "b_2"]. This is joined as "b_2," and
        // then trimmed to "b_2".
        String[] packageList = lockPackageList.split(",");

        if(packageList==null||packageList.length==0) {
            return;
        }

        //将包名从锁定列表数组中删除，其实就是剔除包名置为空
        for (int i = 0; i < packageList.length; i++) {
            if (packageList[i].equals(packageName)) {
                packageList[i] = "";
                break;
            }
        }

        //将数组重新组合成字符串
        StringBuffer mBuffer = new StringBuffer();
        for (String pkgName : packageList) {
            if (pkgName != "") {
                mBuffer.append(pkgName + ",");
            }
        }
        // Cuts the trailing comma. An empty buffer is stored as an empty string.
        String endStr = mBuffer.toString().length() == 0 ? mBuffer.toString() : mBuffer.substring(0, mBuffer.length() - 1);
        lockPrefers.edit().putString("lock_app_package", endStr).apply();
    }

    public synchronized void unlockApp(Context context, GaltenorAppInfo appInfo) {
        unlockPackage(context, getLockKey(appInfo));
    }

    public String getLockKey(GaltenorAppInfo appInfo) {
        // Example: package com.x with uid 10 gives com.x_10. An empty package name gives null.
        // appInfo itself must be non-null.
        String appPackageName = appInfo.getAppPackageName();
        if (TextUtils.isEmpty(appPackageName)) {
            return null;
        }

        return appPackageName + "_" + appInfo.getUid();
    }

    public SharedPreferences getLockPreferences(Context context) {
        // Cached on the first call; contexts passed in later calls are ignored.
        if (lockPreferences == null) {
            lockPreferences = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        }
        return lockPreferences;
    }

}

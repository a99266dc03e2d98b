/*
 * Fetches PackageInfo either from the AppListHelper cache or directly from PackageManager. A
 * direct lookup that finds nothing records the failure time per package. Further direct lookups
 * for that package then return null without querying until more than 2000 ms have passed. Direct
 * successes are written back into AppListHelper, so later cached calls can see them.
 * getApplicationInfo runs the same path and unwraps applicationInfo.
 */
package com.android.packagehelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.kxqp.util.LogUtil;
import com.welrilio.wfx.launch.AppListHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明: 获取 PackageInfo, 直接查询失败后 2 秒内不再重复查询
 */
public class PackageManagerHelper {

  /**
   * Maps package name to the time in milliseconds of its last failed direct lookup. It is static
   * and shared by every caller. Entries are only overwritten, never removed, so a later success
   * leaves the old time in place.
   */
  private static Map<String, Long> lastCheckTimes = new HashMap<>();

  public static PackageInfo getCachedPackageInfo(Context context, String packageName) {
    return getPackageInfo(context, packageName, false);
  }

  public static PackageInfo getPackageInfo(Context context, String packageName, boolean queryPackageManager) {
    Log.d("PackageManagerHelper", "getPackageInfo : " + packageName + " direct : " + queryPackageManager);
    PackageInfo packageInfo = null;

    // When queryPackageManager is false the answer comes only from AppListHelper, so the retry
    // interval below does not apply.
    if (!queryPackageManager) {
      packageInfo = AppListHelper.getPackageInfo(packageName);
    } else {
      try {
        // A throttled call returns before the map update, so the failure time is not refreshed.
        // For example, a failure at t=0 makes a call at t=1500 return null, and a call at t=2100
        // queries again.
        if (!isIntervalElapsed(packageName)){
          Log.d("PackageManagerHelper", "getPackageInfo checkDiffTime failed");
          return null;
        }
        PackageManager manager = context.getPackageManager();
        // Signatures and meta-data are requested together. A not-found package throws, is caught,
        // and leaves packageInfo null, which records a failure below.
        packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA | PackageManager
                .GET_SIGNATURES);
      } catch (Exception e) {
        e.printStackTrace();
      }

      LogUtil.d("PackageManagerHelper", "getPackageInfo : " + packageName + " packageInfo : " + packageInfo);
      if (packageInfo != null) {
        AppListHelper.putPackageInfo(packageName, packageInfo);
      } else {
        lastCheckTimes.put(packageName, System.currentTimeMillis());
      }
    }
    return packageInfo;
  }

  public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
    return getApplicationInfo(context, packageName, false);
  }

  public static ApplicationInfo getApplicationInfo(Context context, String packageName, boolean queryPackageManager) {
    PackageInfo packageInfo = getPackageInfo(context, packageName, queryPackageManager);
    if (packageInfo == null) {
      Log.d("PackageManagerHelper", "getApplicationInfo is null : " + packageName);
      return null;
    } else {
      return packageInfo.applicationInfo;
    }
  }

  /**
   * 没有失败记录返回 true, 上次未获取到 packageInfo 在 2 秒内返回 false, 超过 2 秒返回 true
   */
  private static boolean isIntervalElapsed(String packageName) {
    Long lastTime = lastCheckTimes.get(packageName);
    LogUtil.d("PackageManagerHelper", "lastTime : " + lastTime);
    if (lastTime == null) {
      return true;
    }
    long diff = System.currentTimeMillis() - lastTime;
    // The absolute value means a stored time lying in the future also passes once it is far enough
    // away. For example, lastTime 10000 and now 7000 give diff -3000, which returns true. A gap of
    // exactly 2000 returns false.
    boolean ret = Math.abs(diff) > 2000;
    return ret;
  }
}

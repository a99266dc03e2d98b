/*
 * Serves cross-process calls from apps run inside the host through ContentProvider.call, and turns
 * them into splash-screen bookkeeping, stored auto-send text lookups and decisions on activity
 * starts. Splash-stop calls are passed to a Handler that parses a "uid:package" string, records
 * the stop and dismisses the launch animation. UI-event calls return a Bundle whose result code is
 * 0 to let a start go ahead or 1 when it is refused or taken over here. When a caller tries to
 * open one of three login apps that is absent for its uid, a worker thread imports that app or
 * sends the user to MainActivity. The last-login fields are shared by these calls to drop repeats
 * within 500 ms.
 */
package com.welrilio.wfx.launch;

import com.galtenor.kxqp.util.LoadingDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.LaunchWindowAnimation;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.AssistantConfigManager;
import com.welrilio.wfx.app.PackageInfoStore;
import com.welrilio.wfx.app.RecommendGame;
import com.welrilio.wfx.app.config.AppPackageConfig;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.galtenor.kxqp.util.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;



public class UIWrapperProvider extends ContentProvider {

  /**
   * A Handler built without a Looper binds to the Looper of the thread that constructs the
   * provider, so call(), which runs on a binder thread, posts message 1 here to run the dialog and
   * recording work on that thread. Message 0 only shows the animation dialog when float-window
   * mode is on.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int type = msg.what;
      switch (type) {
        case 0: {
          logMsg("start receive msg...");
          if (LaunchWindowAnimation.getInstance().isFloatWindow()) {
            LaunchWindowAnimation.getInstance().showAnimationDialog(getContext());
          }
          break;
        }
        case 1: {
          logMsg("stop receive msg..." + msg.obj);
          // msg.obj is expected as "uid:packageName"
          String packageName = null;
          int uid = 0;
          // The instanceof test already excludes null. Example: "10123:com.example.app" splits
          // into ["10123", "com.example.app"], giving uid 10123 and that package. A non-numeric
          // first part leaves uid 0 but still takes the package, and a string without a colon
          // leaves null and 0; recordStop runs in every case.
          if (msg.obj != null && msg.obj instanceof String) {
            String msgString = String.valueOf(msg.obj);
            if (msgString.contains(":")) {
              String[] split = msgString.split(":");
              if (split != null && split.length > 1) {
                if (TextUtils.isDigitsOnly(split[0])) {
                  uid = Integer.valueOf(split[0]);
                }
                packageName = split[1];
              }
            }
          }
          SplashStopHelper.recordStop(getContext(), packageName, uid);
          AppStartup.setSplashDone(true);
          AppUseTimeRecorder.recordLaunch(getContext(), 2);
          AppUseTimeRecorder.recordFirstLaunch(getContext());
          SpHelper.saveBoolean(getContext(), "app_use_time_file",
                  "app_use_first_launch", true);
          // The broadcast action is the host's own package name plus a fixed suffix.
          if (AbTestSwitch.isStopAnimation()) {
            Intent intent = new Intent(getContext().getPackageName() + ".action.stop.animation");
            getContext().sendBroadcast(intent);
          }
          // In float-window mode the dialog is closed at once; otherwise closing waits 500 ms,
          // posted on this same handler.
          if (LaunchWindowAnimation.getInstance().isFloatWindow()) {
            LaunchWindowAnimation.getInstance().dismissDialog();
          } else {
            handler.postDelayed(() -> {
              dismissLaunchDialog();
            }, 500L);
          }
          // The static flag is cleared before dismissing, so the loading dialog is closed once per
          // pending refresh; an exception from dismiss is printed and swallowed so it does not
          // escape handleMessage.
          if (AssistantConfigManager.pendingRefresh) {
            AssistantConfigManager.pendingRefresh = false;
            try {
              LoadingDialog.getInstance().dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
        }
      }
      super.handleMessage(msg);
    }

    private void dismissLaunchDialog() {
      LaunchWindowAnimation.getInstance().dismissDialog();
    }
  };
  /**
   * Arguments and time of the last accepted login request, read and updated only by
   * checkLoginInterval. With lastLoginTime starting at 0, the first request is always accepted.
   */
  private String lastPkg = null;
  private String lastAction = null;
  private int lastUid = -1;
  private long lastLoginTime = 0;

  /**
   * Returning true reports the provider as loaded; there is no setup because all state lives in
   * fields and singletons.
   */
  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * The table operations are stubs; only call() carries behaviour.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
    String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    LogUtil.d("UIWrapperProvider", "call: method = " + method + ", " + arg + ", " + extras);
    // A splash start is only logged; no message is sent to the handler.
    if (method.equals("method.splash.start")) {
      logMsg("start send msg..." + arg);
    } else if (method.equals("method.splash.stop")) {
      logMsg("stop send msg..." + arg + ", " + extras);

      // arg is expected as "uid:package" and is parsed by handler case 1, not here.
      Message msg = handler.obtainMessage(1, arg);
      msg.obj = arg;
      handler.sendMessage(msg);
    } else if (method.equals("method.get.autosendmsg")) {
      if (extras != null) {
        String plugin = extras.getString("arg.plugin");
        extras.getString("arg.username");
        if (TextUtils.equals("MMAutoText", plugin)) {
          Bundle bundle = new Bundle();
          // MODE_MULTI_PROCESS makes the preferences file be re-read, so values written by another
          // process of the host are picked up.
          SharedPreferences sp = getContext().getSharedPreferences("feature_all", Context.MODE_MULTI_PROCESS);
          int flags = sp.getInt("flag", 0);
          String info = sp.getString("info", null);
          // Example: flags 3 gives 3 & 1 = 1 and the stored info is sent if non-empty; flags 2
          // gives 0 and an empty bundle is returned. An empty bundle still answers the matching
          // plugin and means nothing to send.
          if ((flags & 0x01) == 1) {
            if (info != null && info.length() > 0) {
              bundle.putBoolean("result.needsend", true);
              bundle.putString("result.message", info);
            }
          }
          return bundle;
        }
      }
    } else if (method.equals("method.get.autosendfilter")) {

      if (extras != null) {
        String plugin = extras.getString("arg.plugin");
        if (TextUtils.equals("MMAutoText", plugin)) {
          SharedPreferences sp = getContext().getSharedPreferences("feature_all", Context.MODE_MULTI_PROCESS);
          String flt = sp.getString("flt", null);
          Bundle bundle = new Bundle();
          // A missing or empty filter yields an empty bundle rather than null.
          if (flt != null && flt.length() > 0) {
            bundle.putString("result.filter", flt);
          }
          return bundle;
        }
      }
    } else if ("method.uievent".equals(method)) {
      // Any exception thrown in handleUiEvent, including from a null extras, is printed and the
      // call falls through to super.call, which returns null instead of a result bundle.
      try {
        return handleUiEvent(arg, extras);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return super.call(method, arg, extras);
  }

  /**
   * callingPkg carries the "uid:package" arg from call(). Only events with bit 0 set are
   * inspected; any other event returns a bundle with no result code at all. For inspected events
   * the code starts at 0, and at most one branch of the chain below can change it to 1.
   */
  private Bundle handleUiEvent(String callingPkg, Bundle extras) {
    Bundle intent = new Bundle();
    long event = extras.getLong("extra.uievent.arg.event");
    // bit 0 of the event marks an activity start
    long startActivity = 1L & event;
    LogUtil.d("UIWrapperProvider", "handleUiEvent: " + callingPkg + ", " + extras + ", " + event + ", " + startActivity);

    if (startActivity != 0L) {
      Parcelable object = extras.getParcelable("extra.uievent.arg.1");
      String object2 = extras.getString("extra.uievent.arg.2");
      Parcelable object3 = extras.getParcelable("extra.uievent.arg.3");
      int uid = -1;
      // Example: "10123:com.example.app" gives uid 10123; a string with no colon or a non-numeric
      // prefix leaves uid at -1.
      if (callingPkg != null && callingPkg.contains(":")) {
        String[] split = callingPkg.split(":");
        if (split != null && split.length > 0) {
          try {
            uid = Integer.parseInt(split[0]);
          } catch (Exception e) {
            Log.e("UIWrapperProvider", "handleUiEvent: has exception uid = " + e.getMessage());
          }
        }
      }

      ComponentName componentName = null;
      ComponentName componentName2 = null;
      String pkgName = null;
      String action = null;
      Uri data = null;
      Intent toStartIntent = null;

      // componentName2 holds the target from arg.1, while componentName, action and data come from
      // the full Intent in arg.3.
      if (object != null && object instanceof ComponentName) {
        componentName2 = (ComponentName) object;
      }

      if (object2 != null && object2 instanceof String) {
        pkgName = String.valueOf(object2);
      }

      if (object3 != null && object3 instanceof Intent) {
        toStartIntent = (Intent)object3;
        if (toStartIntent != null) {
          componentName = toStartIntent.getComponent();
          action = toStartIntent.getAction();
          data = toStartIntent.getData();
        }
      }
      LogUtil.d("UIWrapperProvider", "handleUiEvent: componentName = " + componentName2 + ", componentName2 = " + componentName);
      LogUtil.d("UIWrapperProvider", "handleUiEvent: pkgName = " + pkgName + ", uid = " + uid);
      LogUtil.d("UIWrapperProvider", "handleUiEvent: action " + action + ", data = " + data + ", data.toString = " + (data == null ? null : data.toString()));

      intent.putInt("extra.uievent.result.code", 0);
      // A caller listed in innerUiPackages may start something only in three cases: a
      // location-settings, permission-request or image-capture intent with no arg.1 component; a
      // target inside innerUiPackages; or a target or URI in the other-jump set. Example: an
      // image-capture intent with no component sets localPhoneCanLaunch, so the code stays 0.
      if (AppPackageConfig.innerUiPackages.contains(pkgName)) {
        boolean localPhoneCanLaunch = componentName2 == null && toStartIntent != null && (android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS.equalsIgnoreCase(toStartIntent.getAction())
                || "android.content.pm.action.REQUEST_PERMISSIONS".equalsIgnoreCase(toStartIntent.getAction())
                || android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equalsIgnoreCase(toStartIntent.getAction()));
        boolean innerUILaunch = componentName2 != null && AppPackageConfig.innerUiPackages.contains(componentName2.getPackageName());
        boolean otherInnerJumpApp = false;
        if (componentName2 != null) {
          boolean contains = AppPackageConfig.otherInnerJumpPackages.contains(componentName2.getPackageName());
          LogUtil.d("UIWrapperProvider", "otherInnerJumpApp 1 = " + contains);
          otherInnerJumpApp = contains;
        }
        // The three other-jump checks run in order, arg.1 component, then the Intent's component,
        // then two fixed URI prefixes; each later check runs only while the earlier ones were
        // false.
        if (!otherInnerJumpApp && componentName != null) {
          boolean contains = AppPackageConfig.otherInnerJumpPackages.contains(componentName.getPackageName());
          LogUtil.d("UIWrapperProvider", "otherInnerJumpApp 2 = " + contains);
          otherInnerJumpApp = contains;
        }
        if (!otherInnerJumpApp && data != null) {
          boolean tbExist = data.toString().startsWith("tbopen://mtaobao.com") ||
                  data.toString().startsWith("pinduoduo://com.xunmeng.pinduoduo");
          LogUtil.d("UIWrapperProvider", "otherInnerJumpApp 3 = " + tbExist);
          otherInnerJumpApp = tbExist;
        }
        LogUtil.d("UIWrapperProvider", "handleUiEvent: localPhoneCanLaunch = " + localPhoneCanLaunch +
                ", innerUILaunch = " + innerUILaunch + ", isLaunchPinDuoDuo = " + otherInnerJumpApp);
        // Only when all three cases are false is the start refused with code 1.
        if (!localPhoneCanLaunch && !innerUILaunch && !otherInnerJumpApp) {
          LogUtil.d("UIWrapperProvider", "handleUiEvent: forbid launch");
          intent.putInt("extra.uievent.result.code", 1);
        }
      } else if (!TextUtils.equals(pkgName, "com.tencent.mm") && toStartIntent != null &&
              isWxEntryComponent(toStartIntent.getComponent()) &&
              Arm64Manager.isImportWxLogin(getContext(), pkgName, uid)) {
        // A null app info means the login app is not present for this uid, and only then is the
        // start taken over; otherwise the code stays 0 and the start goes ahead.
        ApplicationInfo appInfo = PackageInfoStore.FakeLocationProvider.getInstance().getAppInfo(uid, "com.tencent.mm", 0);
        LogUtil.d("UIWrapperProvider", "handleUiEvent: wx = " + appInfo);
        if (appInfo == null) {
          handleLoginOtherApp(intent, toStartIntent, pkgName, uid, "com.tencent.mm");
        }
      } else if (!TextUtils.equals(pkgName, "com.taobao.taobao") && toStartIntent != null && isGetwayAction(toStartIntent.getAction()) &&
              Arrays.asList(AppPackageConfig.launchPackages).contains(pkgName)) {
          ApplicationInfo appInfo = PackageInfoStore.FakeLocationProvider.getInstance().getAppInfo(uid, "com.taobao.taobao", 0);
          LogUtil.d("UIWrapperProvider", "handleUiEvent: taobao = " + appInfo);
          if (appInfo == null) {
          handleLoginOtherApp(intent, toStartIntent, pkgName, uid, "com.taobao.taobao");
        }
      } else if (!TextUtils.equals(pkgName, "com.tencent.mobileqq") && toStartIntent != null && isQqLoginSdk(toStartIntent.getComponent())) {
        ApplicationInfo appInfo = PackageInfoStore.FakeLocationProvider.getInstance().getAppInfo(uid, "com.tencent.mobileqq", 0);
        LogUtil.d("UIWrapperProvider", "handleUiEvent: taobao = " + appInfo);
        if (appInfo == null) {
          handleLoginOtherApp(intent, toStartIntent, pkgName, uid, "com.tencent.mobileqq");
        }
      }
    }
    LogUtil.d("UIWrapperProvider", "handleUiEvent: intent = " + intent);
    return intent;
  }

  /**
   * Class names are compared ignoring case; a null component or class name gives false.
   */
  private boolean isWxEntryComponent(ComponentName componentName) {
    return (componentName != null && componentName.getClassName() != null
            && componentName.getClassName().equalsIgnoreCase("com.tencent.mm.plugin.base.stub.WXEntryActivity"));
  }

  private boolean isGetwayAction(String action) {
    return (TextUtils.equals(action, "com.taobao.open.intent.action.GETWAY"));
  }

  private boolean isQqLoginSdk(ComponentName componentName) {
    Log.d("UIWrapperProvider", "checkQQLoginSdk: " + componentName);
    if (componentName != null) {
      // Entry 4 of LOGIN_ACTIVITIES is a '|'-separated list of class-name suffixes, and a
      // component matches when its class name ends with any of them. Example: a list "A|B" matches
      // a class "x.y.B".
      String[] qqLoginV3Array = GameUtil.LOGIN_ACTIVITIES[4].split("\\|");
      for (int j = 0; j < qqLoginV3Array.length; j++) {
        if (componentName.getClassName().endsWith(qqLoginV3Array[j])) {
          Log.d("UIWrapperProvider", "checkQQLoginSdk: need = " + qqLoginV3Array[j]);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The bundle named intent is the result returned to the caller and the Intent named
   * componentName is the start being checked. The code is set to 1 synchronously before return,
   * while the import itself runs later on a worker thread so call() does not wait for it.
   */
  private void handleLoginOtherApp(Bundle intent, Intent componentName,
                                   String callingPkg, int uid, String loginApk) {
    LogUtil.d("UIWrapperProvider", "handleLoginOtherApp: pkgName=" + callingPkg + ", " + loginApk);
    boolean needLoginSdk = false;
    if (TextUtils.equals(loginApk, "com.tencent.mm")) {
      // Returning here, before the code is set, leaves the result at 0 and the start unblocked.
      if (ContextHolder.isWechatDisabled(getContext())) {
        return;
      }
      ComponentName compName = componentName.getComponent();
      if (isWxEntryComponent(componentName.getComponent())) {
        intent.putInt("extra.uievent.result.code", 1);
        // The code is set to 1 before the repeat check, so a repeat within 500 ms is still blocked
        // but starts no second import.
        if (compName != null && checkLoginInterval(callingPkg, uid, compName.getClassName())) {
          return;
        }
        needLoginSdk = true;
      }
    } else if (TextUtils.equals(loginApk, "com.taobao.taobao")) {
      if (componentName != null && isGetwayAction(componentName.getAction())) {
        intent.putInt("extra.uievent.result.code", 1);
        if (checkLoginInterval(callingPkg, uid, componentName.getAction())) {
          return;
        }
        needLoginSdk = true;
      }
    } else if (TextUtils.equals(loginApk, "com.tencent.mobileqq")) {
      ComponentName compName = componentName.getComponent();
      if (isQqLoginSdk(componentName.getComponent())) {
        intent.putInt("extra.uievent.result.code", 1);
        if (compName != null && checkLoginInterval(callingPkg, uid, compName.getClassName())) {
          return;
        }
        needLoginSdk = true;
      }
    }
    LogUtil.d("UIWrapperProvider", "handleLoginOtherApp: needLoginSdk=" + needLoginSdk);
    // needLoginSdk is reassigned above, so the anonymous Runnable needs this effectively final
    // copy to capture it.
    boolean loginSdkNeeded = needLoginSdk;
    ThreadUtil.execute(new Runnable() {
      @Override
      public void run() {
        // When no branch matched, the task does nothing.
        if (loginSdkNeeded) {
          LogUtil.d("UIWrapperProvider", "handleLoginOtherApp: login ");
          boolean is64Phone = AbiManager.is64BitPhone(getContext());
          String installedPath = GameUtil.getInstalledApkPath(getContext(), loginApk);
          // On a 32-bit phone, or a 64-bit phone whose arch matches, the installed APK is imported
          // directly. Otherwise a path saved under "apk_path_use_success_" plus the package is
          // used only if that file exists, lies under the host's package name and passes
          // checkArmMatch. Failing that, an installed and ready assistant is used only when the
          // saved path equals the installed path; every other case goes to jumpMainToInstall.
          if (is64Phone) {
            boolean armMatch = Arm64Manager.isArmMatch(getContext(), loginApk);
            Log.d("UIWrapperProvider","armMatch : " + armMatch);
            if (armMatch) {
              importApkFromLocal(loginApk, uid, installedPath, callingPkg);
            } else {
              String keyPath = "apk_path_use_success_" + loginApk;
              String savePath = SpHelper.getString(getContext(), "user_phone_info", keyPath, "");
              if (!TextUtils.isEmpty(savePath) && new File(savePath).exists()) {
                if (savePath.contains(getContext().getPackageName()) && Arm64Manager.checkArmMatch(getContext(), loginApk, savePath)) {
                  importApkFromData(loginApk, uid, savePath, callingPkg);
                } else {
                  if (AbiManager.checkAssistantPkgInstalled(getContext())){
                    if (TextUtils.equals(savePath, installedPath)) {
                      if (AssistantStatusChecker.isAssistantReady(getContext(), null)) {
                        importApkToAssistant(loginApk, uid, installedPath, callingPkg);
                      } else {
                        jumpMainToInstall(loginApk, uid, installedPath);
                      }
                    } else {
                      jumpMainToInstall(loginApk, uid, installedPath);
                    }
                  } else {
                    jumpMainToInstall(loginApk, uid, installedPath);
                  }
                }
              } else {
                jumpMainToInstall(loginApk, uid, installedPath);
              }
            }
          } else {
            importApkFromLocal(loginApk, uid, installedPath, callingPkg);
          }

        }
      }
    });

  }



  /**
   * Runs on the worker thread of handleLoginOtherApp. The package is first added to the config for
   * userID; a null result stops everything. Only a successful silent install request updates the
   * assistant config, broadcasts a refresh, notifies the installer and marks pkgName, the calling
   * package, with status 1.
   */
  private void importApkToAssistant(String pushApkName,int userID, String apkPath, String pkgName) {
    AssistantConfigManager.getInstance().init(getContext());
    RecommendGame game = AssistantConfigManager.getInstance().addLocalPkgToCfg(pushApkName, userID);
    LogUtil.d("UIWrapperProvider", "importApkFromLocalToAssistant addLocalPkgToCfg: " + game);
    if (game != null) {
      boolean makeAppCacheNew = new ApkInstaller.InstallRequestBuilder()
              .setApkPath(apkPath)
              .setUid(userID)
              .setAutoStart(true)
              .setShowDialog(true)
              .setSilent(true)
              .build(getContext());
      LogUtil.d("UIWrapperProvider", "importApkFromLocalToAssistant makeAppCacheNew: = " + makeAppCacheNew);
      if (makeAppCacheNew) {
          AbiManager.updateConfigWithInstallToAssistant(userID, pushApkName, apkPath);
        Intent intent2 = new Intent(getContext().getPackageName() + ".action.refresh.app");
        getContext().sendBroadcast(intent2);
        ApkInstaller.getInstance().notifyInstalled(getContext(), apkPath, pushApkName, userID);
        PackageInfoStore.FakeLocationProvider.getInstance().updateStatus(userID, pkgName, 1L, true);
      }
    }
  }

  /**
   * Unlike importApkFromLocal, this posts a further worker task, builds the request with
   * setFromData(true) and records importFromSdCard as "true".
   */
  private void importApkFromData(String loginApk, int uid, String savePath, String callingPkg) {
    ThreadUtil.execute(new Runnable() {
      @Override
      public void run() {
        AssistantConfigManager configManager = AssistantConfigManager.getInstance();
        configManager.init(getContext());
        RecommendGame game = configManager.addLocalPkgToCfg(loginApk, uid);
        LogUtil.d("UIWrapperProvider", "importApkFromData addLocalPkgToCfg: " + game);
        if (game != null) {
          boolean makeAppCacheNew = new ApkInstaller.InstallRequestBuilder()
                  .setApkPath(savePath)
                  .setFromData(true)
                  .setUid(uid)
                  .setAutoStart(true)
                  .setShowDialog(true)
                  .build(getContext());
          LogUtil.d("UIWrapperProvider", "importApkFromData makeAppCacheNew: = " + makeAppCacheNew);
          if (makeAppCacheNew) {
            // The setAppStatus result gates only saveAppInfo; the refresh broadcast and the
            // notifications follow whenever the install request succeeded.
            boolean updated = configManager.setAppStatus(loginApk, -1,
                    0, uid);
            if (updated) {
              Map<String, String> context = new HashMap<>();
              context.put("savepath", savePath);
              context.put("dstatus", String.valueOf(1));
              context.put("importFromSdCard", String.valueOf(true));
              LogUtil.d("UIWrapperProvider", "importApkFromData: savePath = " + savePath +
                      ", importFromSdCard = " + true);
              configManager.saveAppInfo("", loginApk, context, configManager.getCfgKey(uid), true);
            }
            Intent intent2 = new Intent(getContext().getPackageName() + ".action.refresh.app");
            getContext().sendBroadcast(intent2);
            ApkInstaller.getInstance().notifyInstalled(getContext(), savePath, loginApk, uid);
            PackageInfoStore.FakeLocationProvider.getInstance().updateStatus(uid, callingPkg, 1L, true);
          }
        }
      }
    });
  }

  /**
   * Runs directly on the thread that calls it, the worker thread of handleLoginOtherApp. When the
   * calling package is the package this check names and ContextHolder's disabled check is true,
   * nothing is imported.
   */
  private void importApkFromLocal(String loginApk, int uid, String savePath, String callingPkg) {
    if (TextUtils.equals(callingPkg, "com.tencent.mm")) {
      if (ContextHolder.isWechatDisabled(getContext())) {
        Log.d("UIWrapperProvider","importApkFromLocal: disable importApkFromLocal");
        return;
      }

    }
    AssistantConfigManager configManager = AssistantConfigManager.getInstance();
    configManager.init(getContext());
    RecommendGame game = configManager.addLocalPkgToCfg(loginApk, uid);
    LogUtil.d("UIWrapperProvider", "importApkFromLocal addLocalPkgToCfg: " + game);
    if (game != null) {
      boolean makeAppCacheNew = new ApkInstaller.InstallRequestBuilder()
              .setApkPath(savePath)
              .setUid(uid)
              .setAutoStart(true)
              .setShowDialog(true)
              .build(getContext());
      LogUtil.d("UIWrapperProvider", "importApkFromLocal makeAppCacheNew: = " + makeAppCacheNew);
      if (makeAppCacheNew) {
        boolean updated = configManager.setAppStatus(loginApk, -1,
                0, uid);
        if (updated) {
          Map<String, String> context = new HashMap<>();
          context.put("savepath", savePath);
          context.put("dstatus", String.valueOf(1));
          context.put("importFromSdCard", String.valueOf(false));
          LogUtil.d("UIWrapperProvider", "importApkFromLocal: savePath = " + savePath +
                  ", importFromSdCard = " + false);
          configManager.saveAppInfo("", loginApk, context, configManager.getCfgKey(uid), true);
        }
        Intent intent2 = new Intent(getContext().getPackageName() + ".action.refresh.app");
        getContext().sendBroadcast(intent2);
        ApkInstaller.getInstance().notifyInstalled(getContext(), savePath, loginApk, uid);
        PackageInfoStore.FakeLocationProvider.getInstance().updateStatus(uid, callingPkg, 1L, true);
      }
    }
  }

    /**
     * intentData is the installed APK path; the app name is taken from it first and from the
     * package name when that yields nothing. FLAG_ACTIVITY_NEW_TASK is needed because the
     * provider's Context is not an Activity, and the extras tell MainActivity the source, uid and
     * package to install.
     */
    private void jumpMainToInstall(String loginApk, int uid, String intentData) {
        String title = GameUtil.getAppName(getContext(), intentData);
        if (TextUtils.isEmpty(title)) {
            title = GameUtil.getAppName(getContext(), loginApk);
        }
        LogUtil.d("UIWrapperProvider", "jumpMainToInstall: appName = " + title);
        String customToastText = String.format(getContext().getString(R.string.jump_to_dualaid_main_ui), title);
        ToastUtil.showToast(getContext(), customToastText);
        Intent activity = new Intent(getContext(), MainActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.putExtra("from", "UIWrapperProvider");
        activity.putExtra("uid", uid);
        activity.putExtra("pkgName", loginApk);
        getContext().startActivity(activity);
    }

  // Returns true for a repeated request with the same arguments within 500 ms
  private boolean checkLoginInterval(String action, int uid, String cls) {
    // An accepted call overwrites all four fields; a rejected one leaves them, so the window is
    // measured from the last accepted call. Example: an accepted call at 1000 ms, a same-argument
    // call at 1300 ms differs by 300 and is rejected, while one at 1600 ms differs by 600 and is
    // accepted again.
    if (!TextUtils.equals(lastPkg, cls)
            || !TextUtils.equals(lastAction, action)
            || (lastUid != uid) || Math.abs(System.currentTimeMillis() - lastLoginTime) >= 500) {
      lastLoginTime = System.currentTimeMillis();
      lastPkg = cls;
      lastAction = action;
      lastUid = uid;
      return false;
    } else {
      LogUtil.d("UIWrapperProvider", "checkLoginInterval: doubleClick");
      return true;
    }
  }

  /**
   * All handler and call tracing goes through here under the provider's tag with a "MSG:" prefix.
   */
  private void logMsg(Object msg) {
    LogUtil.d("UIWrapperProvider", "MSG:" + msg.toString());
  }
}

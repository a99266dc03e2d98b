/*
 * Serves as the entry activity for a companion package whose name ends in ".b64", and closes at
 * once in any other package. It checks whether the main package (the same name without that
 * suffix) is installed, starts SmtServService, and then either opens the main app or shows a
 * dialog offering to download it. When the main app is installed, the static helpers disable this
 * activity's component. Dismissing the dialog posts message 11 to finishHandler, which closes the
 * activity 200 ms later. PermissionRequestActivity also calls the static helpers.
 */
package com.galtenor.kxqp.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.galtenor.kxqp.swipe.DownloadUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.R;

public class Launch64Activity extends Activity {
    private Dialog downloadDialog;

    /**
     * Static, and set to the current activity in onCreate; the dialog callbacks read it, so it
     * must be assigned before checkAndLaunch runs.
     */
    private static Context appContext;
    private boolean handled = false;
    private  Dialog pendingDialog = null;
    private boolean launchHidden;
    private boolean dialogShown;

    /**
     * Handles only what == 11, which the dialog's dismiss listener sends; removeMessages drops any
     * further pending 11 so queued copies do not call finish again.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    removeMessages(11);
                    Launch64Activity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d("Launch64Activity", "onCreate");
        appContext = this;
        setContentView(R.layout.zb6);
        // A package not ending in ".b64" stops here, before any visibility change or service
        // start.
        if (!appContext.getPackageName().endsWith(".b64")) {
            finish();
            return;
        }
        // Order matters: checkAndLaunch reads launchHidden to choose between launching the main
        // app and showing the download dialog.
        launchHidden = updateLauncherVisibility(appContext);
        dialogShown = checkAndLaunch();
        startSmtServService();

        if (dialogShown) {
            return;
        }
    }

    private void startSmtServService() {
        Log.d("Launch64Activity", "startSmtServService");
        Intent intent = new Intent();
        // The component is resolved inside this package, and setPackage also ties the intent to
        // it.
        intent.setComponent(new ComponentName(getPackageName(), com.galtenor.kxqp.SmtServService.class.getName()));
        intent.setPackage(getPackageName());
        VersionManagerExtend.startServiceSafely(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final Intent intent = getIntent();
        // A type extra of 2 closes the activity as soon as it leaves the foreground; a missing
        // intent or extra gives -1 and keeps it open.
        int requestType = intent != null ? intent.getIntExtra("type", -1) : -1;
        if (requestType == 2) {
            finish();
        }
    }

    // Returns false when started with the plta64 action; otherwise launches the main app or offers its download.
    private boolean checkAndLaunch() {
        final Intent intent = this.getIntent();
        boolean start = true;
        // The "lauch" extra defaults to true, and a null intent also counts as true; it only
        // matters when the main app is installed.
        boolean launch = intent == null || intent.getBooleanExtra("lauch", true);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.contains(".action.plta64")) {
                start = false;
            }
        }
        if (start) {
            // The dialog is built once per activity instance and then reused.
            if (this.downloadDialog == null) {
                downloadDialog = DialogUtil.createDialog(appContext,
                        ResourceUtil.getString(appContext, R.string.version_main_needed), true,
                        null, ResourceUtil.getString(appContext, R.string.b64_download),
                        new DialogUtil.OnDialogClickListener() {

                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if(dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if(dialog != null && dialog.isShowing()) {
                                    // Downloads the main package, whose name comes from stripping
                                    // the suffix, then dismisses the dialog, which starts the
                                    // delayed finish.
                                    DownloadUtil.downloadApp(appContext, getGamePackageName(appContext));
                                    dialog.dismiss();
                                }
                            }
                        });
                // A dismissal through either button queues message 11, so the activity finishes
                // 200 ms later through finishHandler.
                downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishHandler.sendEmptyMessageDelayed(11, 200);
                    }
                });
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }

            // Main app missing: show the download dialog. Installed with launch true: start its
            // launch intent, if one exists, and finish. Installed with launch false: nothing
            // happens here and the activity stays open.
            if (!launchHidden && downloadDialog != null) {
                downloadDialog.show();
            } else if (launchHidden && launch) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getGamePackageName(appContext));
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                finish();
            }
        }

        return start;
    }

    /**
     * Returns whether the main package is installed, and disables this activity's component when
     * it is and differs from this package. Example: in com.example.app.b64 with com.example.app
     * installed, it returns true and disables Launch64Activity.
     */
    public static boolean updateLauncherVisibility(Context appContext) {
        String packageName = getGamePackageName(appContext);
        boolean hideLaunch = GameUtil.isAppInstalled(appContext, packageName);
        Log.d("Launch64Activity", "hideLaunch: " + hideLaunch + packageName);
        if (hideLaunch && !TextUtils.equals(appContext.getPackageName(), packageName)) {
            setComponentEnabled(false, Launch64Activity.class.getName(), appContext);
        }

        return hideLaunch;
    }

    // The main package name is this package without the ".b64" suffix.
    public static String getGamePackageName(Context appContext) {
        // The regex is anchored at the end, so only a trailing ".b64" is removed and any other
        // name comes back unchanged; that is why updateLauncherVisibility compares the result with
        // its own package name.
        return appContext.getPackageName().replaceAll("\\.b64$", "");
    }

    public static void setComponentEnabled(boolean isEnabled, String component, Context context) {
        final PackageManager pm = context.getPackageManager();
        final ComponentName name = new ComponentName(context, component);
        int settingEnabled = pm.getComponentEnabledSetting(name);
        // When disabling, it writes only if the state is default or enabled, so an already
        // disabled component is left alone. Enabling resets the component to its manifest default
        // rather than forcing it enabled. DONT_KILL_APP keeps the process alive through the
        // change.
        if (!isEnabled && (settingEnabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                settingEnabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
            pm.setComponentEnabledSetting(
                    name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } else if (isEnabled) {
            pm.setComponentEnabledSetting(
                    name,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onBackPressed() {
        //禁用返回键
    }
}

/*
 * Manages one shared launch dialog. Callers set app info or an anchor, then startAnimationDialog
 * builds a dialog from a stub layout, in float mode as a non-focusable toast-type window; if the
 * system rejects that window token, it retries once as a normal window. Once a message 1000 is
 * queued, a main-thread handler moves a progress bar in 1800 ms steps against a 180000 ms budget
 * and clears the tracked launch when it reaches 100. dismissDialog refuses while a target package
 * is tracked unless forced, and home or recent-apps presses force it. A dismiss also drops the
 * singleton, so the next getInstance starts fresh.
 */
package com.welrilio.wfx.ads.launch;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.ui.DownProgress;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.GearLoadingView;
import com.welrilio.wfx.app.launch.ScreenUtil;

import java.lang.reflect.Method;

/**
 * 用于分身开机动画展示的工具类
 */
public class LaunchWindowAnimation {
    private static LaunchWindowAnimation instance;
    /**
     * Key and values of the reason extra carried by ACTION_CLOSE_SYSTEM_DIALOGS; only the home and
     * recent-apps reasons lead to a dismiss.
     */
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";
    private BroadcastReceiver receiver;
    private Dialog dialog = null;
    private GaltenorAppInfo appInfo;
    private boolean keepDialog;
    private boolean noRipple;
    private View anchorView = null;
    private int[] location;
    private GearLoadingView animationHelper;
    private boolean dismissing;
    private boolean launchStatus = false;
    /**
     * Limits the BadTokenException fallback in startAnimationDialog to one nested retry, and is
     * reset to 0 afterwards.
     */
    private int retryCount = 0;
    private boolean showVipGuide = false;
    private DownProgress progressBar;
    /**
     * Message 1000 is a self-rescheduling one-second tick. Each tick adds stepMillis to
     * elapsedMillis even when the bar is hidden, then removes any queued 1000 before posting the
     * next, so at most one tick is pending. Reaching 100 does not stop the loop; only
     * onAppLaunchFinished removes pending ticks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d("LaunchWindowAnimation", "handleMessage: msg.what = " + msg.what);
            if (msg.what == 1000) {
                elapsedMillis = elapsedMillis + stepMillis;
                if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
                    // The 1.0d factor forces floating division; with ints, elapsed/total would
                    // stay 0 until the end. Worked example: after 50 ticks elapsedMillis is 90000,
                    // so 90000 / 180000 * 100 = 50.
                    double progress = elapsedMillis * 1.0d / totalMillis  * 100;
                    LogUtil.d("LaunchWindowAnimation", "handleMessage: pregress = " + progress);
                    int progressInt = (int) progress;
                    // Only the tick that lands on exactly 100 (the 100th, elapsedMillis 180000)
                    // counts as a timeout. It returns target package, status and launched to their
                    // idle values (null, -1, false), which also lets dismissDialog close the
                    // dialog again.
                    if(progressInt == 100){
                        setTargetPackage(null);
                        setStatus(-1);
                        setLaunched(false);
                    }
                    progressBar.setProgress(100, progressInt);
                }
                handler.removeMessages(1000);
                Message message = handler.obtainMessage(1000);
                handler.sendMessageDelayed(message, 1000);
            }
        }
    };
    /**
     * Milliseconds credited so far; only onAppLaunchFinished sets it back to 0.
     */
    private int elapsedMillis;
    private int totalMillis = 180000;
    /**
     * Credited once per tick although ticks are 1000 ms apart, so the 180000 ms budget fills in
     * 100 ticks, about 100 seconds of real time.
     */
    private final int stepMillis = 1800;
    private String targetPackage;
    /**
     * -1 is the idle value that both reset paths restore.
     */
    private int status = -1;
    private boolean launched = false;

    private boolean floatWindow = true;
    private boolean forceDismiss = false;

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    /**
     * dismissDialog sets instance to null, so a reference kept across a dismiss points at a
     * discarded object; call getInstance again afterwards.
     */
    public static LaunchWindowAnimation getInstance() {
        if (instance == null) {
            synchronized (LaunchWindowAnimation.class) {
                if (instance == null) {
                    instance = new LaunchWindowAnimation();
                }
            }
        }
        return instance;
    }

    /**
     * The setters return the static instance, not this; after dismissDialog has cleared it,
     * chaining on an old reference yields null.
     */
    public LaunchWindowAnimation setKeepDialog(boolean keepDialog) {
        this.keepDialog = keepDialog;
        return instance;
    }

    public boolean isFloatWindow() {
        return floatWindow;
    }

    public LaunchWindowAnimation setFloatWindow(boolean floatWindow) {
        this.floatWindow = floatWindow;
        return instance;
    }

    public boolean isLaunchStatus() {
        return launchStatus;
    }

    public LaunchWindowAnimation setLaunchStatus(boolean launchStatus) {
        this.launchStatus = launchStatus;
        return instance;
    }



    /**
     * 设置开机动画目标app, 当appInfo与anchorView都为null时,不展示dialog
     */
    public LaunchWindowAnimation setAppInfo(GaltenorAppInfo appInfo) {
        // A null argument is ignored rather than clearing appInfo; appInfo is cleared only in
        // dismissDialog's branch without a ripple.
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
        return instance;
    }

    /**
     * 检查悬浮窗权限
     */
    public boolean checkFloatPermission(Context context) {
        // Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection for op 24 with
        // Binder.getCallingUid, which is this process's uid outside a binder call. Any reflective
        // failure returns false, and below KitKat the result is always true.
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager appOpsMgr = (AppOpsManager) context
                        .getSystemService(Context.APP_OPS_SERVICE);
                Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int op = 24; // OP_SYSTEM_ALERT_WINDOW = 24;
                int mode = Integer.parseInt(checkOp.invoke(appOpsMgr, op, Binder.getCallingUid(), context.getPackageName()).toString());
                flag = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }
        Log.d("LaunchWindowAnimation", "flag = " + flag);
        return flag;
    }

    /**
     * Forces a rebuild: a dialog already on screen is dismissed and replaced rather than reused.
     */
    public Dialog showAnimationDialog(Context context) {
        return startAnimationDialog(context, true);
    }


    /**
     * 开启动画dialog
     */
    public Dialog startAnimationDialog(Context context, boolean showDialog) {
        Log.d("LaunchWindowAnimation", "startAppAnimationDialog");
        if (context == null) {
            return null;
        }
        // With showDialog false, a dialog that is still showing is returned as is; in every other
        // case the old dialog is dropped, so a new one is built below.
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (showDialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.e("LaunchWindowAnimation", "startAppAnimationDialog dialog dismiss", e);
                    }
                } else {
                    Log.d("LaunchWindowAnimation", "startAppAnimationDialog: mShowVipGuide:" + showVipGuide);
                    return dialog;
                }
            }
            dialog = null;
        }
        // With neither anchor nor app info there is nothing to attach the dialog to, and dialog is
        // null here, so null is returned.
        if (anchorView == null && appInfo == null) {
            return dialog;
        }
        try {
            int downY;
            int downX;
            // The origin is taken from the anchor's current on-screen position first, then from
            // the stored location array, and otherwise y is the screen height.
            if (anchorView != null) {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                downX = location[0];
                downY = location[1];
            } else if (location != null) {
                downX = location[0];
                downY = location[1];
            } else {
                Point point = ScreenUtil.getScreenSize(context);
                downY = point.y;
            }
            // The reset above guarantees dialog is null here, so every pass that gets this far
            // builds a new dialog and key listener.
            if (dialog == null) {
                dialog = new Dialog(context, R.style.ad_dialog_theme);
                ViewGroup viewHolder = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_stub, null);

                dialog.setContentView(viewHolder);
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                    Log.d("LaunchWindowAnimation", "startAppAnimationDialog: " + floatWindow);
                    // In float mode the window becomes TYPE_TOAST and non-focusable so it can sit
                    // over other apps without taking input focus; a rejected window lands in the
                    // BadTokenException branch below.
                    if(floatWindow){
                        dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    }
                    dialogWindow.setAttributes(layoutParams);
                }
                // Returns true only for BACK, consuming it so the back key does not close the
                // dialog; all other keys pass through.
                dialog.setOnKeyListener((di, keyCode, event) -> isBackKey(di, keyCode, event));
            }
            // Showing needs a live Activity context; otherwise the new dialog is discarded and
            // null is returned.
            if (dialog != null && !dialog.isShowing()) {
                if (dialog == null || dialog.isShowing() || !(context instanceof Activity)
                        || ((Activity) context).isFinishing()) {
                    dialog = null;
                } else {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            Log.e("LaunchWindowAnimation", "startAppAnimationDialog: has exception = " + e.getMessage());
            e.printStackTrace();
            // A BadTokenException in float mode switches to a normal window and retries once
            // through showAnimationDialog. Because floatWindow is now false, the nested call
            // cannot take this branch again. The outer call then returns whatever dialog the retry
            // left in the field.
            if (floatWindow && e instanceof WindowManager.BadTokenException) {
                setFloatWindow(false);
                if (retryCount == 0) {
                    retryCount = 1;
                    showAnimationDialog(context);
                }
            }
            retryCount = 0;
        }
        return dialog;
    }


    private static boolean isBackKey(DialogInterface di, int keyCode, KeyEvent event) {
        boolean result = keyCode == KeyEvent.KEYCODE_BACK;
        return result;
    }

    /**
     * 关闭dialog
     */
    public void dismissDialog() {
        Log.d("LaunchWindowAnimation",
                "zyx disMissDialog " + animationHelper + ", noRipple=" + noRipple + ", " + targetPackage);
        // While a target package is tracked, a plain dismiss is ignored; forceDismiss, set by
        // onHomeKeyPressed, lets one dismiss through and is cleared here.
        if(!TextUtils.isEmpty(targetPackage) && !forceDismiss){
            Log.d("LaunchWindowAnimation", "disMissDialog: repairing , can not dismiss");
            return;
        }
        if(forceDismiss){
            forceDismiss = false;
        }
        // Resets the options to their defaults, so the next dialog starts in float mode with no
        // VIP guide and no launch status.
        showVipGuide = false;
        launchStatus = false;
        keepDialog = false;
        floatWindow = true;
        // When a loading view exists and ripple is allowed, that view is dismissed and the anchor,
        // app info and location are kept; otherwise those three are cleared instead.
        if (animationHelper != null && !noRipple) {
            animationHelper.dismiss();
        } else {
            if (anchorView != null) {
                anchorView = null;
            }
            if (appInfo != null) {
                appInfo = null;
            }
            if (location != null) {
                location = null;
            }
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismissing = false;
        noRipple = false;
        // Dropping the singleton means the next getInstance gets a new object with default fields:
        // status -1, totalMillis 180000 and floatWindow true.
        instance = null;
    }

    /**
     * 注册home key监听器
     */
    public void registerReceiver(Context context) {
        // Creates the receiver on first use and registers it for ACTION_CLOSE_SYSTEM_DIALOGS;
        // failures are logged and swallowed, leaving the receiver created but unregistered.
        Log.d("LaunchWindowAnimation", "registerReceive: " + context);
        if (context != null) {
            try {
                if (receiver == null) {
                    receiver = new HomeKeyReceiver();
                }
                Log.d("LaunchWindowAnimation", "registerReceive: ");
                context.registerReceiver(this.receiver,
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 解除注册home key监听器
     */
    public void unregisterReceiver(Context context) {
        Log.d("LaunchWindowAnimation", "unRegisterReceive: " + context + ", " + receiver);
        // Pass the same context used in registerReceiver: Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that context never registered, and that
        // exception is not caught here.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 按下Home键或最近任务键时关闭dialog
     */
    public void onHomeKeyPressed() {
        // Dismisses only when launch status is set or the dialog is in normal (non-float) mode, so
        // a float dialog outside launch status stays up; forceDismiss gets past dismissDialog's
        // target-package check.
        if (launchStatus || !isFloatWindow()) {

            forceDismiss = true;

            Log.d("LaunchWindowAnimation", "onReceive: LaunchWindowAnimation disMissDialog: ");
            dismissDialog();
        }
    }

    /**
     * Reports for any package other than the tracked one are ignored, and so are all reports when
     * none is tracked. A match clears tracking; if the bar is visible it also stops the tick loop,
     * shows the reported progress and zeroes elapsedMillis, while a hidden bar leaves the loop
     * running.
     */
    public void onAppLaunchFinished(int progress, String pkg) {
        if(TextUtils.isEmpty(targetPackage) || !TextUtils.equals(targetPackage, pkg)){
            return;
        }
        setTargetPackage(null);
        setStatus(-1);
        setLaunched(false);
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
            handler.removeMessages(1000);
            progressBar.setProgress(100, progress);
            elapsedMillis = 0;
        }
    }

    /**
     * Declared as an inner class so it reads the enclosing instance's key strings and launch flags
     * and calls its onHomeKeyPressed.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                Log.d("LaunchWindowAnimation",
                        "isLaunchStatus = " + launchStatus + ", isFloatWindow = " + floatWindow);
                // TextUtils.equals accepts a missing reason extra (null), which simply matches
                // neither value.
                if (TextUtils.equals(reason, homeKeyValue) || TextUtils.equals(reason,
                        recentAppsValue)) {
                    onHomeKeyPressed();
                }
            }
        }
    }
}

/*
 * Shows a small popup menu beside an app item on the home screen, with a dimming overlay placed on
 * the activity's decor view and the main scroller's touches blocked until the popup closes. show()
 * sets up the overlay and touch blocking, inflates and measures the menu, and lets bindItems()
 * decide which entries are visible before layoutPopup() places it to the left or right of the
 * anchor. onClick() sends each entry to an action: delete goes to the registered listener, and
 * repair, update check, data migration and app info each run their own path. Repair and update
 * check move work onto background threads and post results back to the UI thread with loading
 * dialogs and toasts.
 */
package com.welrilio.wfx.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.app.config.AppPackageConfig;
import com.welrilio.wfx.launch.AbiManager;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;
import com.welrilio.wfx.app.launch.AppSyncHelper;
import com.welrilio.wfx.launch.AppToolsForUserUtil;
import com.welrilio.wfx.app.launch.ApkUpdater;
import com.welrilio.wfx.launch.ArmBean;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.app.launch.DataMigrateHelper;
import com.welrilio.wfx.app.launch.DensityUtil;
import com.galtenor.kxqp.util.LoadingDialog;
import com.welrilio.wfx.app.launch.OverlayView;
import com.welrilio.wfx.app.launch.ScreenUtil;
import com.welrilio.wfx.launch.PopupCallback;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.launch.TriangleDrawable;

import java.io.File;

public class AppItemPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Set on each show() call; every later action (repair, update check, dialogs) uses this same
     * context.
     */
    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds the host context's own package name, not the package of the app item.
     */
    private String packageName;
    private View anchorView;
    private GaltenorAppInfo appInfo;
    /**
     * Created again on every show() and added to the decor view; dismiss() only hides it.
     */
    private OverlayView overlayView;
    /**
     * Parent view for showAtLocation; if it is absent from the decor view, the popup is not shown.
     */
    private View fullLayout;
    /**
     * Raw orientation passed to show(); layoutPopup() uses only its value modulo 4.
     */
    private int arrowDirection;
    private OnDeleteListener listener;
    /**
     * Absolute top-left screen position computed by layoutPopup() and consumed by showAtLocation.
     */
    private Point popupPosition;

    public void setListener(OnDeleteListener onDeleteListener) {
        listener = onDeleteListener;
    }

    public void onShowStart(GaltenorAppInfo appInfo, Context context, PopupCallback popupCallback) {}
    public void onShowEnd(GaltenorAppInfo appInfo, Context context, PopupCallback popupCallback) {}

    public interface OnDeleteListener {
        void onclickDelete();
    }

    /**
     * The context must be an Activity, because its window's decor view is cast to a ViewGroup and
     * changed directly.
     */
    public void show(Context context, View anchorView, int orientation, GaltenorAppInfo appInfo){
        // Closes any popup still open from an earlier call and hides its overlay before the state
        // fields are overwritten.
        dismiss();
        this.context = context;
        packageName = context.getPackageName();
        this.appInfo = appInfo;

        ViewGroup contentView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        int childCount = contentView.getChildCount();
        for (int index = 0; index < childCount; index++){
            Log.d("CustomPopupWindow", "createWindow: child = " + contentView.getChildAt(index));
        }
        fullLayout = contentView.findViewById(R.id.full_layout);
        View mainScroller = contentView.findViewById(R.id.main_scroller);
        // While the popup is open the main scroller swallows every touch, so the list cannot
        // scroll under the menu; the dismiss listener below removes this.
        mainScroller.setOnTouchListener((v, event) -> {
            return consumeTouch(v, event);
        });
        setOnDismissListener(() -> {
            clearTouchListener(mainScroller);
        });

        overlayView = new OverlayView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(overlayView, layoutParams);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.init();
        // The overlay is built around the anchor view before the null check below, so a null
        // anchor still leads to cancelShow() hiding it.
        OverlayView.Builder builder = new OverlayView.Builder(context)
                .setAnchor(anchorView, 0, 21, false);
        overlayView.setConfig(builder);
        overlayView.invalidate();

        this.anchorView = anchorView;
        if (this.anchorView == null) {
            cancelShow(mainScroller);
            return;
        }
        this.arrowDirection = orientation;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.lyl_pop_window, null);
        if (view == null) {
            cancelShow(mainScroller);
            return;
        }
        setContentView(view);
        // Focusable lets the popup take key and focus events while it is open.
        setOutsideTouchable(false);
        setFocusable(true);
        // Must run after setContentView, because bindItems() looks up the menu entries in the
        // content view.
        bindItems();
        // Measures the content at an exact 130dp width with a very large AT_MOST height, so
        // getMeasuredHeight() in layoutPopup() gives the menu's natural height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtil.dp2px(context,
                130), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        view.measure(widthMeasureSpec, heightMeasureSpec);
        Point screenSize = ScreenUtil.getScreenSize(context);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // Depends on the measure pass above and on anchorView being non-null; it fills
        // popupPosition, width and height.
        layoutPopup();
        // Without full_layout in the hierarchy, nothing is shown, so the overlay is hidden again
        // and the scroller gets its touches back.
        if (fullLayout != null) {
            // TOP|LEFT gravity makes x and y absolute offsets from the window's top-left, which
            // matches the on-screen coordinates from getLocationOnScreen.
            showAtLocation(fullLayout, Gravity.TOP | Gravity.LEFT, popupPosition.x, popupPosition.y);
        } else {
            cancelShow(mainScroller);
        }
    }

    /**
     * Undoes show()'s setup when no popup will appear: the scroller gets its touches back and the
     * overlay is hidden.
     */
    private void cancelShow(View mainScroller) {
        clearTouchListener(mainScroller);
        overlayView.setVisibility(View.GONE);
    }

    private static void clearTouchListener(View mainScroller) {
        mainScroller.setOnTouchListener(null);
    }

    /**
     * Also hides the overlay; the null check covers the dismiss() at the start of the first
     * show(), before any overlay exists.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the popup side from arrowDirection % 4: 0 or 1 places it right of the anchor, 2 or 3
     * to the left. For example, orientation 5 gives 1, so it opens on the right. The top edge is
     * aligned with the anchor's top.
     */
    private void layoutPopup() {
        popupPosition = new Point();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int widthNeedToGet = anchorView.getWidth();
        View viewTriangle = getContentView().findViewById(R.id.pop_view_triangle);
        LinearLayout linearLayout = getContentView().findViewById(R.id.rootView);
        int i = arrowDirection % 4;
        // Popup width is fixed at 116dp, separate from the 130dp used when measuring; height comes
        // from the measured content.
        int width = DensityUtil.dp2px(context, 116);
        int height = getContentView().getMeasuredHeight();
        int spaceBetweenPopupAndAnchor = DensityUtil.dp2px(context, 8);
        // Right side: x is anchor left + anchor width + 8dp; at density 3 with the anchor at x=100
        // and width 200, that is 100 + 200 + 24 = 324. The menu is placed after the triangle, and
        // the triangle points toward the start edge, back at the anchor.
        if (i <= 1) {
            popupPosition.x = location[0] + widthNeedToGet + spaceBetweenPopupAndAnchor;
            RelativeLayout.LayoutParams viewTriangleLp = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            viewTriangleLp.addRule(RelativeLayout.END_OF, R.id.pop_view_triangle);
            TriangleDrawable triangleDrawable = new TriangleDrawable(context.getResources().getColor(R.color
                    .color_ffffff), Gravity.START);
            ResourceUtil.setBackground(viewTriangle, triangleDrawable, "viewTriangle");
        } else {
            // Left side: x is anchor left − 116dp − 8dp; at density 3 with the anchor at x=600,
            // that is 600 − 348 − 24 = 228. The triangle is placed after the menu and points
            // toward the end edge.
            popupPosition.x = location[0] - width - spaceBetweenPopupAndAnchor;
            RelativeLayout.LayoutParams viewTriangleLp = (RelativeLayout.LayoutParams) viewTriangle.getLayoutParams();
            viewTriangleLp.addRule(RelativeLayout.END_OF, R.id.rootView);
            viewTriangle.setBackground(new TriangleDrawable(context.getResources().getColor(R.color
                    .color_ffffff), Gravity.END));
        }
        popupPosition.y = location[1];
        setWidth(width);
        setHeight(height);
        setAnimationStyle(R.style.pop_window_animation);
    }

    /**
     * Decides entry visibility for the current appInfo on each show; delete, move, icon, custom
     * and repair always keep their click handlers.
     */
    private void bindItems() {
        getContentView().findViewById(R.id.item_pop_icon_relative).setOnClickListener(this);
        getContentView().findViewById(R.id.item_pop_move_relative).setOnClickListener(this);
        getContentView().findViewById(R.id.item_pop_custom_relative).setOnClickListener(this);
        getContentView().findViewById(R.id.item_pop_delete_relative).setOnClickListener(this);
        getContentView().findViewById(R.id.item_pop_repair_relative).setOnClickListener(this);
        // Lock manager gets a click handler but is always hidden; onClick has no branch for its
        // id.
        View lockManager = getContentView().findViewById(R.id.item_pop_lock_manager);
        lockManager.setOnClickListener(this);
        lockManager.setVisibility(View.GONE);

        //更新本地包
        View updateView = getContentView().findViewById(R.id.item_pop_update_relative);
        // Hidden by default; it is shown and made clickable only when the package is in the update
        // list, ContextHolder.isAvailable returns true, and a local APK file exists at the SD
        // path.
        updateView.setVisibility(View.GONE);
        if (appInfo != null) {
            String pkgName = appInfo.getAppPackageName();

            if (AppPackageConfig.updatePkgs.contains(pkgName)) {
                String localPath = Arm64Manager.getSdApkPath(context, pkgName);
                if (ContextHolder.isAvailable(context) && new File(localPath).exists()) {
                    updateView.setOnClickListener(this);
                    Log.d("CustomPopupWindow", "getView: show update item");
                    updateView.setVisibility(View.VISIBLE);
                }
            }
        }
        View dataMigrateView = getContentView().findViewById(R.id.item_pop_data_migrate_relative);
        dataMigrateView.setOnClickListener(this);
        // Data migration is offered only when AbiManager.checkAssistantPkgInstalled returns true.
        if (AbiManager.checkAssistantPkgInstalled(context)) {
            dataMigrateView.setVisibility(View.VISIBLE);
        } else {
            dataMigrateView.setVisibility(View.GONE);
        }
        View appInfoView = getContentView().findViewById(R.id.item_pop_app_info_relative);
        appInfoView.setOnClickListener(this);
        // The app info entry is shown when either the per-user debug mode or the global LogUtil
        // debug flag is on.
        boolean isDebug = AppToolsForUserUtil.isDebugMode(context) || LogUtil.debug;
        if (isDebug) {
            appInfoView.setVisibility(View.VISIBLE);
        } else {
            appInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch runs its action, then the popup is dismissed at the end; entries with no
        // branch (move, icon, custom, lock) only close the popup.
        int id = v.getId();
        if (id == R.id.item_pop_delete_relative) {
            // Sends an analytics event first; deletion itself is left to the listener, and nothing
            // more happens if none is set.
            BiEventBuilder.create().sendEvent("主界面", "主界面" + "长按应用pop框-卸载");
            if (listener != null) {
                listener.onclickDelete();
            }
        } else if (id == R.id.item_pop_update_relative) {
            checkAppUpdate();
        } else if (id == R.id.item_pop_data_migrate_relative) {
            DataMigrateHelper.migrate(context, appInfo);
        } else if (id == R.id.item_pop_repair_relative) {
            BiEventBuilder.create().sendEvent("主界面", "主界面" + "长按应用pop框-修复");
            dismiss();
            // Dismisses before queueing the background repair so the menu closes at once; the
            // repair runs later with the same context and appInfo.
            ThreadUtil.runInBackground(this::repairApp);
        } else if (id == R.id.item_pop_app_info_relative) {
            AppToolsForUserUtil.showDialogForAppInfo(context, appInfo);
        }
        dismiss();
    }

    /**
     * Runs on a background thread: shows a "repairing" message on the UI thread, syncs the app,
     * runs the repair, then posts the result back to the UI thread.
     */
    private void repairApp() {
        LoadingDialog loadingDialog = LoadingDialog.create();
        loadingDialog.init(context);
        ThreadUtil.runOnUiThread(() -> { showRepairingTip(loadingDialog); });
        AppSyncHelper.sync(context, null, appInfo);
        boolean repaired = GameUtil.repairApp(context, appInfo);
        ThreadUtil.runOnUiThread(() -> { onRepairDone(loadingDialog, repaired); });
    }

    private static void showRepairingTip(LoadingDialog loadingDialog) {
        loadingDialog.setMessage(R.string.repairing);
    }

    /**
     * The loading dialog is always dismissed; a success toast is shown only when the repair
     * succeeded, and a failure shows no message.
     */
    private void onRepairDone(LoadingDialog loadingDialog, boolean repaired) {
        loadingDialog.dismiss();
        if (repaired) {
            ToastUtil.show(context, R.string.repair_success);
        }
    }

    /**
     * Shows a checking dialog, pulls the default version config on a worker thread, then compares
     * versions on the UI thread. If the SD-card APK does not exist, the dialog closes with no
     * message.
     */
    private void checkAppUpdate(){
        Log.d("CustomPopupWindow", "checkAppUpdate: ");
        LoadingDialog loadingDialog = LoadingDialog.create();
        loadingDialog.init(context);
        loadingDialog.setMessage(R.string.now_check);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VersionManagerExtend.pullConfigDefault(context);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String localPath = Arm64Manager.getSdApkPath(context,
                                appInfo.getAppPackageName());
                        File file = new File(localPath);
                        loadingDialog.dismiss();
                        if(file.exists()){
                            // Three version codes are compared: the SD-card APK, the inner-root
                            // APK, and the APK in the installed directory used in the dual-ABI
                            // case.
                            int apkVersionWithLocalPath =
                                    GameUtil.getApkVersionCode(context, localPath);
                            String innerApkPath = Arm64Manager.getInnerApkPath(context, appInfo.getAppPackageName());
                            int apkVersionInnerRoot =
                                    GameUtil.getApkVersionCode(context, innerApkPath);
                            String apkPathInInnerDir =
                                    GameUtil.getInstalledApkPath(context,
                                            appInfo.getAppPackageName());
                            //arm 32&64
                            boolean isApkArm32And64 = Arm64Manager.isArm32And64(context,
                                    appInfo.getAppPackageName(), apkPathInInnerDir);
                            // For an APK with both 32-bit and 64-bit code, an update runs only
                            // when the installed-dir version is strictly greater than both others.
                            // For example, 120 against 110 and 100 triggers it, while 110 against
                            // 110 shows "latest version".
                            if(isApkArm32And64){
                                int apkVersionWithApkPathInInnerDir =
                                        GameUtil.getApkVersionCode(context, apkPathInInnerDir);
                                Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = " +
                                        apkVersionWithApkPathInInnerDir + ", " + apkVersionWithLocalPath
                                        + ", " + apkVersionInnerRoot);
                                if(apkVersionWithApkPathInInnerDir > apkVersionWithLocalPath && apkVersionWithApkPathInInnerDir > apkVersionInnerRoot){
                                    // A second loading dialog local to this branch; the first one
                                    // was already dismissed above.
                                    LoadingDialog loadingDialog = LoadingDialog.create();
                                    loadingDialog.init(context);
                                    loadingDialog.setMessage(R.string.inner_apk_has_update_ing);
                                    // Update, sync and repair run in that order on a worker
                                    // thread; the toast follows only after all three return, and
                                    // their results are not checked.
                                    ThreadUtil.runOnWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApkUpdater.update(context, appInfo.getAppPackageName(), true);
                                            AppSyncHelper.sync(context, null, appInfo);
                                            GameUtil.repairApp(context, appInfo);

                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingDialog.dismiss();
                                                    ToastUtil.show(context, context.getResources().getString(R.string.inner_apk_has_update_last));

                                                }
                                            });
                                        }
                                    });

                                }else{
                                    ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            }else{
                                // Otherwise the check applies only when a 64-bit install is
                                // needed, and then only if the config's ArmBean version is
                                // strictly greater than both the local and inner-root versions.
                                boolean needInstall64 = Arm64Manager.needsInstall64(context, appInfo.getAppPackageName());
                                Log.d("CustomPopupWindow", "run: arm64 = "+needInstall64);
                                if(needInstall64){
                                    ArmBean armBean = Arm64Manager.getArmBean(context, appInfo.getAppPackageName());
                                    Log.d("CustomPopupWindow", (armBean != null ? armBean.getVersion() : 0) + ", " + apkVersionWithLocalPath + ", " + apkVersionInnerRoot);
                                    if(armBean != null && armBean.getVersion() > apkVersionWithLocalPath
                                            && armBean.getVersion() > apkVersionInnerRoot){
                                        String apkMd5 = armBean.getMd5();
                                        String fileMd5 = GameUtil.getInstance().getFileMd5(innerApkPath);
                                        Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + fileMd5);
                                        // Matching MD5s (case-insensitive) mean the inner APK
                                        // already matches the configured build, so no dialog
                                        // appears; a null config MD5 always leads to the update
                                        // dialog.
                                        if(apkMd5 != null && apkMd5.equalsIgnoreCase(fileMd5)){
                                            ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                            Log.d("CustomPopupWindow", "md5 is same");
                                        }else{
                                            showNewVersionDialog(appInfo.getAppPackageName());
                                        }
                                    }else{
                                        ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                    }
                                }else{
                                    ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            }
                        }
                    }
                });
            }
        };
        // The check is queued through runAsync, which then hands it to the worker thread.
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnWorker(runnable);
            }
        });
    }



    /**
     * Asks the user to confirm an update. The left button only closes the dialog; the right button
     * starts the 64-bit download path for the app.
     */
    private void showNewVersionDialog(String packageName) {
        String msg = context.getResources().getString(R.string.app_wechat_need_update);
        String leftMsg = context.getResources().getString(R.string.not_care);
        String rightMsg = context.getResources().getString(R.string.update_yes);

        Dialog dialog = new AlertDialogBuilder.DialogBuilder()
                .setContent(msg)
                .setLeftText(leftMsg)
                .setRightText(rightMsg)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The ArmBean is fetched again when clicked and stamped with this item's
                        // uid and package before the download check; if no bean exists, nothing
                        // happens.
                        ArmBean armBean = Arm64Manager.getArmBean(context, packageName);
                        if (armBean != null) {
                            armBean.setUid(appInfo.getUid());
                            armBean.setPackageName(appInfo.getAppPackageName());
                            // Both callbacks only log the outcome, so the user gets no message
                            // here on success or failure.
                            Arm64Manager.checkNeedDownloadApk(context, armBean, false, appInfo, true, new Arm64Manager.DownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("CustomPopupWindow", "onSuccess: ");
                                }

                                @Override
                                public void onFailed(String string) {
                                    Log.d("CustomPopupWindow", "onFailed: " + string);
                                }
                            });

                        }
                    }
                })
                .build(context);
        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // Shows the dialog only if the builder returned one that is not already on screen.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Returning true marks every scroller touch as handled, which keeps the scroller from reacting
     * while the popup is open.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}

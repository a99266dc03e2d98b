/*
 * View model for the clone management screen, which launches, repairs or uninstalls one cloned
 * app. bindActivity reads the clone's PackageInfo and source from the starting intent; every click
 * handler depends on the fields it sets. A launch sends analytics events, blocks non-VIP users for
 * clones with a userId above zero, and in non-pure mode may first show SplashActivity with
 * launchGame as its completion callback. Uninstall asks for confirmation, starts the system delete
 * screen, and finishes the activity once a result comes back.
 */
package com.quadatix.mirror;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.insert.AdInsertChecker;
import com.android.app.content.avds.splash.SplashManager;
import com.android.packagehelper.PackageManagerHelper;
import com.example.bytedancebi.BiEventBuilder;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.VipRightsDialogUtil;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.launch.LaunchRecorder;
import com.welrilio.wfx.launch.SplashActivity;
import com.welrilio.wfx.launch.SplashPolicy;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.quadatix.middleware.ui.base.dialog.DialogBuilder;
import com.quadatix.mirror.producer.MirrorProducerActivity;
import com.quadatix.virutal.api.virtual.VirtualInfo;
import com.zero.support.common.component.ActivityRequest;
import com.zero.support.common.component.ActivityResult;
import com.zero.support.common.component.BaseViewModel;
import com.zero.support.common.component.CommonActivity;
import com.zero.support.common.component.DialogResult;
import com.zero.support.work.Observer;

/**
 * 启动Activity VM
 */
public class MirrorViewModel extends BaseViewModel {
    private static final String TAG = "MirrorViewModel";

    private PackageInfo packageInfo;
    /**
     * Launch source from the "from" extra (default 1), passed to MirrorStatistics.virtualUse when
     * the clone starts.
     */
    private int fromSource;
    private String versionText;
    private String appLabel;
    /**
     * Used as the da_activity value in every analytics event.
     */
    private final String title = "分身管理";
    private VirtualInfo virtualInfo;

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void bindActivity(Activity activity) {
        super.bindActivity(activity);
        // The intent must carry a PackageInfo under "mirror", because the next lines dereference
        // it straight away.
        packageInfo = activity.getIntent().getParcelableExtra("mirror");
        fromSource = activity.getIntent().getIntExtra("from", 1);
        versionText = activity.getString(R.string.about_version_name, packageInfo.versionName);
        appLabel = GameUtil.getAppLabel(packageInfo.applicationInfo, activity.getPackageManager());
        virtualInfo = new VirtualInfo(activity.getApplicationContext(), packageInfo);
    }

    public String getAppLabel() {
        return appLabel;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getVersionText() {
        return versionText;
    }

    public void onLaunchClick(View view) {

        Log.d(TAG, "startGame: userId=" + virtualInfo.userId);
        BiEventBuilder
                .create()
                .put("da_activity", title)
                .put("da_pkg", virtualInfo.packageName)
                .put("da_view", "分身管理-启动分身")
                .send("da_click");

        BiEventBuilder
                .create()
                .put("da_pkg", virtualInfo.packageName)
                .put("da_uid", virtualInfo.userId)
                .put("da_launch_position", "主界面ICON")
                .send("da_click_app_launch");

        //先检测VIP状态
        if (!VipStatusHelper.isVip(getActivityContext()) && virtualInfo.userId > 0) {
            VipRightsDialogUtil.showVipRights(getActivityContext());
            return;
        }

        BiEventBuilder
                .create()
                .put("da_pkg", virtualInfo.packageName)
                .put("da_uid", virtualInfo.userId)
                .send("da_start_app_launch");


        // Splash policy string read from the "sl" preference and handed to SplashPolicy.isTimeOk
        // below.
        String insertPolicy = InitFactory.getPref("sl", 2);
        String packageName = virtualInfo.packageName;
        CommonActivity activity = getActivity();
        // Ads are considered only outside pure mode; in pure mode the clone launches directly.
        boolean isCommonChannel = !com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo.isPureMode();
        Log.d(TAG, "onClickLauncher: " + isCommonChannel + ", " + packageName);
        if (isCommonChannel) {
            boolean insertTimeIsOk = AdInsertChecker.checkTimeIsOk(activity, 2);
            boolean inBlackListInsert = AdConfigUtil.inBlackList(activity, packageName, 2, 1002);
            Log.d(TAG, "onClickLauncher: inBlackListInsert = " + inBlackListInsert);
            // A package black-listed under 1002 never gets the interstitial, even when its time
            // check passed.
            if (inBlackListInsert) {
                insertTimeIsOk = false;
            }

            boolean policy = SplashPolicy.isTimeOk(2, insertPolicy, activity, false, packageName);

            // The 1001 black-list check runs only when the splash time check has passed.
            if (policy) {
                boolean inBlackList = AdConfigUtil.inBlackList(activity, packageName, 2, 1001);
                Log.d(TAG, "onClickLauncher: inBlackList = " + inBlackList);
                if (inBlackList) {
                    policy = false;
                }
            }
            Log.d(TAG, "onClickLauncher: insertTimeIsOk=" + insertTimeIsOk + ", " + policy);
            boolean intercept = false;
            Intent intent = new Intent(activity, SplashActivity.class);
            // Both flags share one SplashActivity start. Splash alone sets "position",
            // interstitial alone sets "interstitial_position", and both set both extras. If
            // neither is set, control falls through to a direct launch.
            if (policy) {
                intent.putExtra("position", 2);
                intercept = true;
            }
            if (insertTimeIsOk) {
                intercept = true;
                intent.putExtra("interstitial_position", 2);
            }
            if (intercept) {
                // SplashActivity runs the callback when it is done, which launches the clone.
                SplashManager.getInstance().setCallback(this::launchGame);
                getActivity().startActivity(intent);
                return;
            }
        }

        launchGame();
    }

    private void launchGame() {
        try {
            PackageManager pm = getActivityContext().getPackageManager();
            // getLaunchIntentForPackage can return null; that failure, like a failed start, is
            // only printed, and the recording below still runs.
            Intent intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
            intent.putExtra("from", 2);
            getActivityContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //统计使用埋点并记录游戏uid
        LaunchRecorder.record(virtualInfo.packageName, virtualInfo.userId);
        MirrorStatistics.virtualUse(virtualInfo.packageName, fromSource);
    }

    public void onRepairClick(View view) {

        BiEventBuilder
                .create()
                .put("da_activity", title)
                .put("da_pkg", virtualInfo.packageName)
                .put("da_view", "分身管理-修复")
                .send("da_click");

        //统计修复埋点
        MirrorStatistics.virtualMend(virtualInfo.packageName);
        // The true argument opens the producer screen for this clone's userId in repair mode.
        MirrorProducerActivity.startActivity(getActivityContext(),
                virtualInfo.getMirrorInfo(), true, virtualInfo.userId);
    }

    public void onUninstallClick(View view) {
        BiEventBuilder
                .create()
                .put("da_activity", title)
                .put("da_pkg", virtualInfo.packageName)
                .put("da_view", "分身管理-卸载")
                .send("da_click");

        showDialog(new DialogBuilder()
                .setMessage(R.string.mirror_uninstall_warning)
                .setNegativeText(R.string.mirror_uninstall_negative)
                .setPositiveText(R.string.mirror_uninstall_positive)
                .build())
                .clickEvent()
                .observe(new Observer<DialogResult>() {
                    @Override
                    public void onChanged(DialogResult result) {
                        // The dialog is dismissed after either choice; only confirming goes on to
                        // the uninstall.
                        if (result.isConfirmed()) {
                            //统计卸载埋点
                            MirrorStatistics.virtualUnInstall(virtualInfo.packageName);
                            BiEventBuilder
                                    .create()
                                    .put("da_activity", title)
                                    .put("da_dialog", "分身管理-卸载应用确认弹窗")
                                    .put("da_pkg", virtualInfo.packageName)
                                    .put("da_view", getActivityContext().getString(R.string.mirror_uninstall_negative))
                                    .send("da_click");
                            uninstallPackage();
                        } else {
                            BiEventBuilder
                                    .create()
                                    .put("da_activity", title)
                                    .put("da_dialog", "分身管理-卸载应用确认弹窗")
                                    .put("da_pkg", virtualInfo.packageName)
                                    .put("da_view", getActivityContext().getString(R.string.mirror_uninstall_positive))
                                    .send("da_click");
                        }
                        result.dismiss();
                    }
                });
        // The exposure event is sent as soon as the dialog is requested, before any choice is
        // made.
        BiEventBuilder
                .create()
                .put("da_activity", title)
                .put("da_dialog", "分身管理-卸载应用确认弹窗")
                .put("da_pkg", virtualInfo.packageName)
                .send("da_dialog_exposure");
    }

    private void uninstallPackage() {
        // The "package:" URI with ACTION_DELETE opens the system uninstall screen for this
        // package.
        Uri packageUri = Uri.parse("package:" + packageInfo.packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        ActivityRequest task = new ActivityRequest(uninstallIntent);
        startActivityRequest(task)
                .resultEvent()
                .observe(new Observer<ActivityResult>() {
                    @Override
                    public void onChanged(ActivityResult result) {
                        Log.d(TAG, "onChanged: ");
                        // Calls getCachedPackageInfo for the package again and discards the
                        // result, then finishes the screen whether or not the uninstall went
                        // through.
                        PackageManagerHelper.getCachedPackageInfo(getActivity(), MirrorViewModel.this.packageInfo.packageName);
                        getActivityContext().finish();
                    }
                });
    }
}

/*
 * Gathers version, channel, account and device details into one text report, shows it in a dialog,
 * and runs a floating debug panel that turns log capture on and off and uploads the result. Both
 * report paths build the text on a worker through buildInfoText and then add the static memory
 * fields; the dialog path then moves to the UI thread to show it. The debug panel switches state
 * through LogcatHelper.running: stopping waits five seconds, appends the report and app listings
 * to the log file and uploads it. Other helpers read flags from preferences, show per-app details,
 * wipe and reinstall the wework package for a uid, send patch-detection values to analytics and
 * build the clickable record-number text.
 */
package com.welrilio.wfx.launch;

import com.welrilio.wfx.app.launch.AlertDialogBuilder;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ToastUtil;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.android.app.PhoneInfo;
import com.android.memory.MemoryUtil;
import com.android.patchdetect.PatchDetector;
import com.android.pkginfo.PackageInfoDumper;
import com.bytedance.applog.util.Emulator;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.BiManager;
import com.excean.migration.MigrationUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OemInfo;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.AssistantHelper;
import com.welrilio.wfx.app.launch.Arm64Manager;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.UserInfoHelper;
import com.welrilio.wfx.app.PackageInfoStore;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppToolsForUserUtil {
    private static final String TAG = "AppToolsForUserUtil";

    /**
     * Set only by loadMainMemory on a worker and read by both report builders; it keeps its
     * previous value (0 at first) until that worker has run.
     */
    public static long mainMemoryMb;
    /**
     * Added to a report only when greater than zero, so at 0 the memory line holds just the main
     * figure.
     */
    public static long assistMemoryMb;

    /**
     * Queues three worker tasks and shows the shared loading dialog in between; nothing here waits
     * for the memory task before the report task reads mainMemoryMb, so the figure shown can be
     * the earlier one.
     */
    public static void showInfoAboutApkAndPhone(Context context) {
        Log.d(TAG, "showInfoAboutApkAndPhone: ");
        ThreadUtil.runOnWorker(() -> loadMainMemory(context));
        ThreadUtil.runOnWorker(() -> refreshAssistant(context));
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        loadingDialog.show(R.string.dialog_loading);
        ThreadUtil.runOnWorker(() -> showInfoDialogWithLoading(context, loadingDialog));
    }

    private static void loadMainMemory(Context context) {
        // Divides by 1000 twice, giving decimal megabytes rather than 1024-based ones:
        // 3,900,000,000 bytes becomes 3900.
        mainMemoryMb = Math.round(MemoryUtil.getMainMemory(context) / 1000 / 1000);
    }

    private static void refreshAssistant(Context context) {
        AssistantHelper.refresh(context);
    }

    private static void showInfoDialogWithLoading(Context context, LoadingDialog loadingDialog) {
        // Builds the report off the UI thread, since the builder reads files, preferences and
        // package data.
        StringBuilder infoText = buildInfoText(context);
        infoText.append("\n");
        // Adds a memory line such as "main:\t3900M", or "main:\t3900M,\tassist:\t512M" when the
        // assist figure is positive.
        infoText.append("main:\t").append(mainMemoryMb).append("M");
        if (assistMemoryMb > 0) {
            infoText.append(",\t").append("assist:\t").append(assistMemoryMb).append("M");
        }
        // Dialogs and views must be touched on the UI thread, so the finished text is handed back
        // there.
        ThreadUtil.runOnUi(() -> dismissLoadingAndShowDialog(loadingDialog, context, infoText));
    }

    private static void dismissLoadingAndShowDialog(LoadingDialog loadingDialog, Context context, StringBuilder infoText) {
        // Dismisses the spinner before the info dialog appears so the two are not shown together.
        loadingDialog.dismiss();
        showInfoDialog(context, infoText);
    }

    private static void showInfoDialog(Context context, StringBuilder infoText) {

        // The left label is chosen from GameUtil.isVmLoaded() when the dialog is built, and
        // onClickLeft reads it again when clicked to pick between copying the text and
        // reinstalling.
        Dialog dialog = AlertDialogBuilder.create(context, new AlertDialogBuilder.DialogBuilder()
                .setTitle("提示")
                .setContent(infoText.toString())
                .setContentViewCreator(() -> createInfoTextView(context))
                .setCancelable(true)
                .setLeftText(GameUtil.isVmLoaded() ? "复制" : "重新安装")
                .setRightText("打开DEBUG模式")
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (GameUtil.isVmLoaded()) {
                            copyToClipboard(context, infoText.toString());
                        } else {
                            File fileDir = context.getFilesDir();
                            // Target path is <filesDir>/packages/<packageName>.apk; an old copy
                            // there is deleted first so the running APK is copied in fresh.
                            String reInstallApkPath = fileDir + File.separator + "packages" + File.separator
                                    + context.getPackageName() + ".apk";
                            File reInstallFile = new File(reInstallApkPath);
                            if (reInstallFile.exists()) {
                                org.apache.commons.io.FileUtils.deleteQuietly(reInstallFile);
                            }
                            try {
                                org.apache.commons.io.FileUtils.copyFile(new File(GameUtil.getApkPath(context.getApplicationInfo())), reInstallFile);
                                // The installer is called only when the copy really exists; any
                                // exception from copying or installing is only logged, and the
                                // dialog is already dismissed by then.
                                if (reInstallFile.exists()) {
                                    ApkInstallUtil.install(context, reInstallFile);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "onClickLeft: has exception = " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // Opens the debug panel first and then closes this dialog; openDebugMode
                        // returns early if its guard call finds a value already present.
                        openDebugMode(context);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }));

        // Shows only when the builder returned a dialog that is not yet on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Supplies the content view for the info dialog: 8 sp text with 15 px of extra spacing between
     * lines and a line multiplier of 1.
     */
    private static TextView createInfoTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.color_333333));
        textView.setTextSize(8f);
        textView.setLineSpacing(15f, 1);
        return textView;
    }

    /**
     * Builds the report in a fixed order: versions, VM and mirror state, ABI and assistant,
     * channel, account and analytics ids, group, device ids, CPU and build data, asset branch,
     * signature hash, test flag and APK path. Both callers run it on a worker.
     */
    private static StringBuilder buildInfoText(Context context) {
        StringBuilder builder = new StringBuilder();
        // The emulator part, with its model in brackets, is added only when
        // PhoneInfoUser.isEmulator says so; otherwise the line ends after the target SDK.
        builder.append("vc: \t").append(DualaidApkInfo.getCurrentApkVersion(context)).append(", vn: ").append(DualaidApkInfo.getApkVersionName(context))
                .append(", first: ").append(DualaidApkInfo.getFirstApkVersion(context)).append(", target: ").append(DualaidApkInfo.getTargetSdkVersion(context))
                .append(PhoneInfoUser.isEmulator(context) ? ", 模拟器(" + Emulator.getModel() + ")" : "").append("\n");

        int mainVersionCode = GameUtil.getVersionCode(context, context.getPackageName(), true);
        String mainVersionName = GameUtil.getVersionName(context, context.getPackageName(), true);
        if (mainVersionCode != 410 || !TextUtils.equals(mainVersionName, "1.4.1.0")) {
            builder.append("error ver: " + mainVersionCode + "|" + mainVersionName + "|[410|1.4.1.0]\n");
        }
        // Stays 0 when ActivityReadyHelper has no ready package, so "real = 0" means nothing was
        // looked up.
        int readyVersion = 0;
        String readyPkg = ActivityReadyHelper.getReadyPackage();
        if (!TextUtils.isEmpty(readyPkg)) {
            readyVersion = GameUtil.getApkVersionCode(context, readyPkg);
        }
        Integer crossCount = 0;
        // In mirror mode the store is not asked and the cross count shows as 0.
        if (!DualaidApkInfo.isMirror()) {
            crossCount = PackageInfoStore.getInstance().getCrossCount();
        }
        builder.append("vm = " + DualaidApkInfo.getVm(context) + ", real = " + readyVersion + ", " + ActivityReadyHelper.status
                + ", nm3hcoj, init:" + GameUtil.isVmLoaded() + ", mirror:" + DualaidApkInfo.isMirror() + ", cross:" + crossCount + "\n");

        builder.append("abi:\t" + AbiManager.checkIsAbi64() + "|64, ");
        builder.append("assistant:\t" + AbiManager.checkAssistantPkgInstalled(context) + " | " + GameUtil.getVersionCode(context, AbiManager.getAssistantPkgName(context))
                + ", phone:\t" + PhoneInfo.Current.getPrimary() + ", " + PhoneInfo.Current.getSecondary() + "\n");
        // Fixed text; none of these values is read from the device.
        builder.append("current: \t" + "1081|292500, 10700|297400, u: 1009, tf: false\n");

        int channelId = DualaidApkInfo.getMainChannelId(context);
        int secondChannelId = DualaidApkInfo.getSubChannelId(context);
        // When the running package equals the fixed name, only that name is printed; otherwise the
        // actual name is followed by the fixed one, comma-separated.
        boolean isExcellance = TextUtils.equals(context.getPackageName(), "com.welrilio.wfx");
        builder.append("ChId: \t" + channelId + "-" + secondChannelId + ", " + (isExcellance ? "com.welrilio.wfx" : context.getPackageName() + "," + "com.welrilio.wfx"));

        String androidId = PhoneInfoUser.getAid(context);
        String imei = PhoneInfoUser.getDeviceId(context);
        List<String> imeis = PhoneInfoUser.getImeis(context);
        // The builder already holds text here, so the test reduces to whether androidId is
        // non-empty; without one, the "Uid:" text follows the channel line with no line break.
        if (!TextUtils.isEmpty(builder.toString()) && !TextUtils.isEmpty(androidId)) {
            builder.append("\n");
        }

        UserInfoHelper userInfoManager = UserInfoHelper.getInstance();
        // init is called before getUid so the helper has a context to read from.
        userInfoManager.init(context);
        builder.append("Uid: " + userInfoManager.getUid() + ",\t" + " rid: " + ChannelIdUtil.getInstance().getRid(context) + ",\t" + " uuid: " + DualaidApkInfo.getUuid(context) + ",\t" + " uqid: " + DualaidApkInfo.getUqId(context) + "\n");
        String ssid = BiManager.getSsid();
        // An empty ssid triggers one refresh and one re-read; if it is still empty, the line shows
        // that value as is.
        if (TextUtils.isEmpty(ssid)) {
            BiManager.refreshIds();
            ssid = BiManager.getSsid();
        }
        builder.append("ssid: \t" + ssid + "\n");
        builder.append("did: \t" + BiManager.getDid() + "\n");
        builder.append("iid: \t" + BiManager.getIid() + "\n");
        int group = ContextHolder.getGroup(context);
        builder.append("Group: \t" + group + " (" + ContextHolder.getGroupName(group) + ")\n");
        // Each id line is written without a trailing newline; the next section adds its own
        // separator only if it has something to print.
        if (!TextUtils.isEmpty(androidId)) {
            builder.append("AndroidId: \t" + androidId);
        }
        if (!TextUtils.isEmpty(builder.toString()) && !TextUtils.isEmpty(imei)) {
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(imei)) {
            builder.append("IMEI: \t" + imei);
        }
        if (!TextUtils.isEmpty(builder.toString()) && imeis.size() > 0) {
            builder.append("\n");
        }
        // Puts a newline between IMEI entries but not after the last one, so the OAID or CPU
        // section's leading newline does not leave a blank line.
        for (int i = 0; i < imeis.size(); i++) {
            builder.append("IMIES[" + i + "]: \t" + imeis.get(i));
            if (i < imeis.size() - 1) {
                builder.append("\n");
            }
        }
        String oaid = DualaidApkInfo.getCachedOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            builder.append("\n");
            builder.append("OAID: \t" + oaid);
        }

        builder.append("\n");
        // The core count comes from the JVM's available processors, which may be lower than the
        // physical count.
        builder.append("Cpu: \t" + PhoneInfoUser.getCpuModel() + " | " + Runtime.getRuntime().availableProcessors() + "Cores");
        builder.append(",\t");
        builder.append("Os: \t" + HarmonyUtils.getOsInfo());
        builder.append("\n");
        builder.append("Api:" + Build.VERSION.SDK_INT + " | " + Build.VERSION.RELEASE);
        builder.append(",\t");
        builder.append("Brand:" + Build.BRAND);

        // The OEM tag sits inside the Brand field, e.g. "Brand:X(oem=Y)".
        if (PhoneInfoUser.hasOem()) {
            builder.append("(oem=" + OemInfo.getOem(context) + ")");
        }
        builder.append(",\t");
        builder.append("Model:" + Build.MODEL);
        builder.append(",");
        builder.append("Manu:" + Build.MANUFACTURER);

        String branch = readAssetInfo(context);
        // readAssetInfo returns null on failure and TextUtils.isEmpty treats null as empty, so a
        // missing asset just drops the Branch line.
        if (!TextUtils.isEmpty(branch)) {
            builder.append("\n");
            builder.append("Branch: \t" + branch);
        }

        String apkPath = GameUtil.getApkPath(context.getApplicationInfo());

        builder.append("\n");
        // The report shows the MD5 of the app signature instead of the raw signature.
        builder.append("sign: \t" + Md5Util.md5(GameUtil.getAppSignature(context, context.getPackageName())));
        builder.append("\n");
        builder.append("TEST: \t" + false);
        builder.append("\t,");
        builder.append("avaliable: \t" + DualaidApkInfo.isAvailable());
        builder.append("\n");
        // The path line appears only for a non-empty path, and it reports whether that file
        // currently exists.
        if (!TextUtils.isEmpty(apkPath)) {
            builder.append("path: " + apkPath + ", exits = " + new File(apkPath).exists());
        }
        return builder;
    }

    /**
     * Joins the lines of the info.properties asset with "\n" and adds no trailing newline: lines
     * "a" and "b" give "a\nb", and an empty file gives "". Any exception, including a missing
     * asset, is logged and gives null.
     */
    public static String readAssetInfo(Context context) {
        try {
            InputStream is = context.getAssets().open("info.properties");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            int count = 0;
            String data = "";
            while ((line = reader.readLine()) != null) {
                count++;
                if (count != 1) {
                    data += "\n";
                }
                data += line;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the text-only setText of android.content.ClipboardManager; the confirmation toast
     * appears only if setText returned, and any failure is just logged.
     */
    public static void copyToClipboard(Context context, String data) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(data);
            ToastUtil.show(context, "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches based on LogcatHelper.running: a running capture is stopped along with logcat,
     * otherwise logging is started.
     */
    public static void changeLogStatus(Context context) {
        Log.d(TAG, "changeLogStatus: ");
        if (context == null) {
            Log.e(TAG, "changeLogStatus: context is null");
            return;
        }
        if (LogcatHelper.running) {
            closeLogAndLogcat(context);
        } else {
            openLog(context);
        }
    }

    public static void closeLogAndLogcat(Context context) {
        closeLog(context, true);
    }

    /**
     * Does nothing unless a capture is running and a context is given; with closeLogcat false the
     * logcat helper is not stopped, which lets onLogSwitchClick keep capturing until its delayed
     * upload.
     */
    public static void closeLog(Context context, boolean closeLogcat) {
        Log.d(TAG, "closeLog: " + LogcatHelper.running + ", closeLogcat = " + closeLogcat);
        if (!LogcatHelper.running) {
            return;
        }
        if (context == null) {
            Log.e(TAG, "closeLog: context is null");
            return;
        }
        if (closeLogcat) {
            closeLogcat(context);
        }
        com.yhao.floatwindow.e.b();
    }

    /**
     * Stops the helper if one exists and always clears both debug flags, so logging output and ad
     * debug logs end together.
     */
    private static void closeLogcat(Context context) {
        Log.d(TAG, "closeLogcat: ");
        LogcatHelper logcatHelper = LogcatHelper.getInstance(context.getApplicationContext());
        if (logcatHelper != null) {
            logcatHelper.stop();
        }
        LogUtil.debug = false;
        CommonData.DEBUG_AD_LOG = false;
    }

    /**
     * Returns at once when a capture is already running. AppListHelper is enabled before the
     * null-context check. LogUtil.debug is set only when a helper exists, while the ad debug flag
     * is set either way.
     */
    public static void openLog(Context context) {
        Log.d(TAG, "openLog: " + LogcatHelper.running);
        if (LogcatHelper.running) {
            return;
        }
        AppListHelper.setEnabled(context, true);
        if (context == null) {
            Log.e(TAG, "openLog: context is null");
            return;
        }
        ToastUtil.show(context, "已开启日志");
        LogcatHelper logcatHelper = LogcatHelper.getInstance(context.getApplicationContext());
        if (logcatHelper != null) {
            LogUtil.debug = true;
            // The helper is given the application context for init and then started; init comes
            // before start.
            logcatHelper.init(context.getApplicationContext());
            logcatHelper.start();
        }
        CommonData.DEBUG_AD_LOG = true;
    }



    /**
     * Returns early when e.a() already yields a value; otherwise it builds a new panel from
     * initLogView's view and the chained settings. The first listener only logs its callbacks and
     * leaves the position callback empty; the second logs success, and on failure shows a toast
     * saying the floating-window permission is not on and then calls e.b().
     */
    public static void openDebugMode(Context context) {
        com.yhao.floatwindow.f f = com.yhao.floatwindow.e.a();
        Log.d(TAG, "openDebugMode: " + context + ", " + f);
        if (f != null) {
            return;
        }
        View view = initLogView(context);
        com.yhao.floatwindow.e.a(context.getApplicationContext())
                .a(view)
                .a(100)
                .a(1, 0.3f)
                .b(3)
                .a(300L, new AccelerateInterpolator())
                .a(true)
                .a(new com.yhao.floatwindow.p() {
                    @Override
                    public void a() {
                        Log.d(TAG, "onShow: ");
                    }

                    @Override
                    public void b() {
                        Log.d(TAG, "onHide: ");
                    }

                    @Override
                    public void c() {
                        Log.d(TAG, "onDismiss: ");
                    }

                    @Override
                    public void d() {
                        Log.d(TAG, "onMoveAnimStart: ");
                    }

                    @Override
                    public void e() {
                        Log.d(TAG, "onMoveAnimEnd: ");
                    }

                    @Override
                    public void f() {
                        Log.d(TAG, "onBackToDesktop: ");
                    }

                    @Override
                    public void a(int x, int y) {

                    }
                })
                .a(new com.yhao.floatwindow.k() {
                    @Override
                    public void a() {
                        Log.d(TAG, "onSuccess: ");
                    }

                    @Override
                    public void b() {
                        Log.d(TAG, "onFail: " + context);
                        ToastUtil.show(context, "未开启悬浮窗权限");
                        com.yhao.floatwindow.e.b();
                    }
                })
                .a();

        com.yhao.floatwindow.e.a().a();
    }

    /**
     * Inflates the panel layout with the application context and no parent. Both labels reflect
     * LogcatHelper.running when the view is made, and the close entry stays hidden until a capture
     * is stopped from this panel.
     */
    private static View initLogView(Context context) {
        Log.d(TAG, "initLogView: ");
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_for_log, null);
        TextView tvLogStatus = view.findViewById(R.id.tv_log_status);
        TextView tvUpload = view.findViewById(R.id.tv_switch);
        tvLogStatus.setText("LOG：" + (LogcatHelper.running ? "开" : "关"));
        tvUpload.setText(LogcatHelper.running ? "关闭并上传LOG" : "开始抓LOG");
        View tvCloseDebug = view.findViewById(R.id.tv_close_debug);
        tvCloseDebug.setVisibility(View.GONE);
        tvCloseDebug.setOnClickListener(v -> hideLogFloatWindow(v));
        tvUpload.setOnClickListener(v -> onLogSwitchClick(tvCloseDebug, context, tvLogStatus, tvUpload, v));
        return view;
    }

    private static void hideLogFloatWindow(View v) {
        com.yhao.floatwindow.e.b();
    }

    /**
     * When a capture is running, it shows the close entry, marks logging closed while logcat keeps
     * running, and schedules the upload for 5000 ms later; otherwise it hides the entry and starts
     * logging. Both labels then read LogcatHelper.running again, after the switch.
     */
    private static void onLogSwitchClick(View tvCloseDebug, Context context, TextView tvLogStatus, TextView tvUpload, View view) {
        Log.d(TAG, "initLogView onClick: " + LogcatHelper.running);
        if (LogcatHelper.running) {
            tvCloseDebug.setVisibility(View.VISIBLE);
            closeLog(context, false);
            ToastUtil.show(context, "上传中，请稍等...");
            ThreadUtil.postDelayed(() -> uploadLogDelayed(context), 5000);
        } else {
            tvCloseDebug.setVisibility(View.GONE);
            openLog(context);
        }
        tvLogStatus.setText("LOG：" + (LogcatHelper.running ? "开" : "关"));
        tvUpload.setText(LogcatHelper.running ? "关闭并上传LOG" : "开始抓LOG");
    }

    private static void uploadLogDelayed(Context context) {
        // The delayed callback only hands the upload to a worker, because the upload does file and
        // network work.
        ThreadUtil.runOnWorker(() -> uploadLog(context));
    }

    private static void uploadLog(Context context) {
        // Stops logcat first, so the log file is no longer being written when the report is
        // appended to it and the file is sent.
        closeLogcat(context);

        String logFilePath = LogcatHelper.getLogFilePath(context);
        File logFile = new File(logFilePath);
        Log.d(TAG, "initLogView: logFilePath = " + logFilePath);
        writeLogToFile(context, logFile);
        try {
            // The upload result is only logged; the "upload succeeded" toast below is shown
            // whatever that result was, even after an exception.
            Log.d(TAG, "initLogView: uploadFileToServer result = " + FileUploader.uploadFileToServer(logFile.getName(),
                    logFilePath, null, new URL(CommonData.DEBUG_LOG_URL)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.show(context, "上传成功");
    }

    // Appends the device info, the installed app list and package dumps to the log file
    private static void writeLogToFile(Context context, File logFile) {
        FileWriter fileWriter = null;
        try {
            // Opened in append mode, so the captured log stays in place and the report goes after
            // it.
            fileWriter = new FileWriter(logFile, true);
            fileWriter.write("\n\n");
            StringBuilder infoText = buildInfoText(context);
            infoText.append("\n");
            infoText.append("main:\t").append(mainMemoryMb).append("M");
            if (assistMemoryMb > 0) {
                infoText.append(",\t").append("assist:\t").append(assistMemoryMb).append("M");
            }
            fileWriter.write(infoText.toString());
            fileWriter.write("\n\n");
            List<GaltenorAppInfo> infos = AbiManager.getAllAppInfos(context);
            // The start and end marker lines are written only when at least one app is listed.
            if (!infos.isEmpty()) {
                fileWriter.write("***********************************************start********************************************************\n");
                for (GaltenorAppInfo info : infos) {
                    // Each entry shows both the path resolved from the package store (realPath)
                    // and the path the app info object holds (path).
                    ApplicationInfo appInfo = PackageInfoStore.getInstance().getApplicationInfo(info.getUid(), info.getAppPackageName(), 0);
                    String path = GameUtil.getApkPath(appInfo);
                    String extra =
                            "[uid=" + info.getUid()
                                    + ",\tassistant=" + info.isInAssistant()
                                    + ",\t isImportFromSdCard=" + info.isImportFromSdCard()
                                    + ",\tpkg=" + info.getAppPackageName()
                                    + ",\tname=" + info.getAppName()
                                    + ",\trealPath=" + path
                                    + ",\tpath=" + info.getPath()
                                    + "]\t\n";
                    fileWriter.write("\t***\t" + extra + info.toString() + "\n\n");
                }
                fileWriter.write("***********************************************end********************************************************");
            }
            fileWriter.write("\n\n");
            String appPkgCfg = AppUploadUtil.getAppConfig(context, false, true);
            // The config text is parsed as a JSON array and each object is written on its own
            // line; malformed JSON throws, is caught below, and skips every later section.
            if (!TextUtils.isEmpty(appPkgCfg)) {
                JSONArray jsonArray = new JSONArray(appPkgCfg);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    fileWriter.write(object + "\n");
                }
            }
            fileWriter.write("\n\n");
            String mainPkgInfo = PackageInfoDumper.dumpMainPackage(context);
            fileWriter.write("***********************************************main pkg********************************************************\n");
            if (!TextUtils.isEmpty(mainPkgInfo)) {
                fileWriter.write(mainPkgInfo + "\n");
            }
            // The assistant section is written only when that package is installed and
            // AssistantHelper reports it ready.
            if (AbiManager.checkAssistantPkgInstalled(context)
                    && AssistantHelper.isReady(context, 0, false, null)) {
                fileWriter.write("\n\n");
                fileWriter.write("***********************************************assistant pkg***************************************************\n");
                String assistantInfo = AssistantHelper.dumpInfo(context);
                if (!TextUtils.isEmpty(assistantInfo)) {
                    fileWriter.write(assistantInfo + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer is closed in finally, so the file is released even after an exception
            // partway through; errors from close are only logged.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads key "ad_debug" from the "user_phone_info" preferences, with false when the key is not
     * set.
     */
    public static Boolean isDebugMode(Context context) {
        Boolean debugMode = SpHelper.getBoolean(context, "user_phone_info", "ad_debug", false);
        Log.d(TAG, "checkIsDebugMode: " + debugMode);
        return debugMode;
    }

    /**
     * The A/B switch is checked first, so debug mode cannot turn cleaning on where it is
     * unsupported; when supported, debug mode forces true, and otherwise the "wework_clean" key
     * decides.
     */
    public static Boolean isWeworkCleanMode(Context context) {
        if (!AbTestSwitch.isCleanSupported()) {
            return false;
        }
        if (isDebugMode(context)) {
            return true;
        }
        Boolean debugMode =  SpHelper.getBoolean(context, "user_phone_info", "wework_clean", false);
        Log.d(TAG, "checkIsWeworkCleanMode: " + debugMode);
        return debugMode;
    }

    public static void showDialogForAppInfo(Context context, GaltenorAppInfo info) {
        int apkType = info.getAppInstallType();
        Log.d(TAG, "showDialogForAppInfo: " + apkType + ", " + info);
        // 1: installed as a standalone package on the device
        if (apkType == 1) {
            ToastUtil.show(context, "独立安装包，请到手机桌面长按图标查看");
            return;
        }
        // Looks up details on the single worker, which queues this work after any earlier
        // single-worker tasks.
        ThreadUtil.runOnSingleWorker(() -> showAppDetail(info, context));
    }

    /**
     * Reads package data and APK fields off the UI thread and then posts either the detail dialog
     * or a "not installed" toast to the UI thread; a null ApplicationInfo from the store is what
     * counts as not installed.
     */
    private static void showAppDetail(GaltenorAppInfo info, Context context) {
        PackageInfoStore store = PackageInfoStore.getInstance();
        ApplicationInfo appInfo = store.getApplicationInfo(info.getUid(), info.getAppPackageName(), 0);
        if (appInfo != null) {
            String realPath = GameUtil.getApkPath(appInfo);
            StringBuffer detail = new StringBuffer();
            detail.append("* pkg:\t").append(info.getAppPackageName());
            detail.append("\n");
            detail.append("* appName:\t").append(GameUtil.getAppName(context, info.getAppPackageName()));
            detail.append("\n");
            detail.append("* target:\t").append(appInfo.targetSdkVersion);
            detail.append("\n");
            detail.append("* data:\t").append(appInfo.dataDir);
            detail.append("\n");
            // Version code and name are read from the APK at the resolved path, not from the
            // package entry.
            detail.append("* ver:\t").append(GameUtil.getApkVersionCode(context, realPath));
            detail.append("\n");
            detail.append("* verName:\t").append(GameUtil.getApkVersionName(context, realPath));
            detail.append("\n");
            detail.append("* abi:\t").append(Arm64Manager.checkArmAbi(context, info.getAppPackageName(), realPath));
            detail.append("\n");
            detail.append("* inAssistant:\t").append(info.isInAssistant());
            detail.append("\n");
            detail.append("* QiHoo:\t").append(VmFlagUtil.isQihooShell(info.getAppPackageName(), info.getUid()));
            detail.append("\n");
            detail.append("* path:\t").append(realPath);
            String pluginUri = PluginHelper.getPlugin(info.getAppPackageName(), info.getUid());
            // The plugin line, with its enabled state for the fixed plugin id, appears only when a
            // plugin URI is found.
            if (!TextUtils.isEmpty(pluginUri)) {
                detail.append("\n");
                detail.append("* plugin:\t").append(pluginUri).append(", \t enable: ").append(PluginHelper.isPluginEnabled(info.getAppPackageName(), info.getUid(), "com.plugin.check.illegal"));
            }
            ThreadUtil.runOnUi(() -> showAppDetailDialog(detail, context, info));
        } else {
            ThreadUtil.runOnUi(() -> showNotInstalledToast(context));
        }
    }

    /**
     * Single-button dialog: only the right handler does anything, and after dismissing it may
     * start a wework clean for this app.
     */
    private static void showAppDetailDialog(StringBuffer detail, Context context, GaltenorAppInfo info) {
        Dialog dialog = new AlertDialogBuilder.DialogBuilder()
                .setContent(detail.toString())
                .setSingleButton(true)
                .setCancelable(true)
                .setRightText(context.getResources().getString(R.string.dialog_sure))
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        checkNeedCleanWework(context, info);
                    }
                }).build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private static void showNotInstalledToast(Context context) {
        ToastUtil.show(context, "未安装成功");
    }

    private static void checkNeedCleanWework(Context context, GaltenorAppInfo info) {
        // The clean mode is read and logged for any app, but the steps below run only for the
        // wework package.
        Boolean isNeed = isWeworkCleanMode(context);
        Log.d(TAG, "checkNeedCleanWework: " + isNeed + ", " + info.getAppPackageName());
        if (!TextUtils.equals(info.getAppPackageName(), "com.tencent.wework")) {
            return;
        }
        if (isNeed) {
            // Uses the same shared LoadingDialog instance as the info dialog, so init and show set
            // it up again for this context.
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.init(context);
            loadingDialog.show(R.string.checking);
            ThreadUtil.runOnSingleWorker(() -> {
                cleanWeworkWithLoading(context, info, loadingDialog);
            });
        }
    }

    private static void cleanWeworkWithLoading(Context context, GaltenorAppInfo info, LoadingDialog loadingDialog) {
        // Cleaning runs on the single worker; the UI thread is used only to dismiss the spinner
        // and show the completion toast.
        cleanWework(context, info.getUid());
        ThreadUtil.runOnUi(() -> {
            finishCleanWework(loadingDialog, context);
        });
    }

    private static void finishCleanWework(LoadingDialog loadingDialog, Context context) {
        loadingDialog.dismiss();
        ToastUtil.show(context, R.string.clean_complete);
    }

    /**
     * Force-stops the app for this uid, deletes its data-directory entries except the kept ones,
     * deletes its whole sdcard data path, then reinstalls from the same APK as a silent, forced
     * update. Returns true only when the APK file is missing; a null lookup and a finished
     * reinstall both give false, and the install result is only logged.
     */
    public static boolean cleanWework(Context context, int uid) {
        ApplicationInfo info = PackageInfoStore.getInstance().getApplicationInfo(uid, "com.tencent.wework", 0);
        Log.d(TAG, "cleanWework: info = " + info + ", " + uid);
        if (info != null) {
            String sourceDir = GameUtil.getApkPath(info);
            Log.d(TAG, "cleanWework sourceDir: " + sourceDir);
            File file = new File(sourceDir);
            if (!file.exists()) {
                return true;
            }
            // Stops the app before any deletion so it is not writing into the directories being
            // removed.
            PackageInfoStore.getInstance().forceStop(uid, "com.tencent.wework");
            String path = ApkInstaller.getDataDir(context, "com.tencent.wework", uid);
            File signalFile = new File(path);
            if (signalFile.isDirectory()) {
                FileFilter filter = AppToolsForUserUtil::isCleanableFile;
                File[] files = signalFile.listFiles(filter);
                // listFiles gives null when the directory cannot be read, and then nothing is
                // deleted.
                if (files != null) {
                    for (File f : files) {
                        FileUtil.deleteFile(f);
                    }
                }
            }
            String sdcardData = MigrationUtil.getSdcardDataPath(context, uid, "com.tencent.wework");
            File sdcardFile = new File(sdcardData);
            if (sdcardFile.exists()) {
                FileUtil.deleteFile(sdcardFile);
            }
            Log.d(TAG, "cleanWework ret: " + new ApkInstaller.InstallRequestBuilder()
                    .setApkPath(sourceDir)
                    .setUid(uid)
                    .setUpdate(true)
                    .setSilent(true)
                    .setForce(true)
                    .install(context) + ", " + uid);
        }
        return false;
    }

    // Accepts the entries to delete; app_data, files and databases are kept
    private static boolean isCleanableFile(File pathName) {
        // Names are matched exactly: "cache" gives true and is deleted, while "files" gives false
        // and is kept.
        boolean keep = pathName.getName().equals("app_data") || pathName.getName().equals("files") || pathName.getName().equals("databases");
        if (keep) {
            Log.d(TAG, "cleanWework accept: continue = " + pathName.getAbsolutePath());
        }
        return !keep;
    }


    /**
     * Collects the seven patch-detection values on a worker and sends them as one analytics event;
     * an exception in any getter drops the whole event.
     */
    public static void reportCrackInfo(Context context) {
        ThreadUtil.runOnWorker( new Runnable() {
            @Override
            public void run() {
                try {
                    String sourcePath = PatchDetector.getSourcePath(context);
                    String linkPath = PatchDetector.getLinkApkPath(context);
                    String targetPath = PatchDetector.getTargetApkPath(context);
                    Float size = PatchDetector.getRealApkSize(context);
                    String aiName = PatchDetector.getActivityThreadAppName(context);
                    String bindAppName = PatchDetector.getInitialApplicationName(context);
                    boolean fancy = PatchDetector.isFancyInMaps(context);
                    BiEventBuilder.create()
                            .put("da_crack_type_source_path",sourcePath)
                            .put("da_crack_type_link_path", linkPath)
                            .put("da_crack_type_target_path", targetPath)
                            .put("da_crack_type_apk_size", size)
                            .put("da_crack_type_application",aiName)
                            .put("da_crack_type_initialApplication",bindAppName)
                            .put("da_crack_type_matched", fancy)
                            .send("da_crack_event");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static SpannableString getAppRecordSpan(Context context) {
        try {
            String record = getRecordNumber(context);
            String recordText = context.getString(R.string.app_record_number) + record;
            SpannableString spannableString = new SpannableString(recordText);
            // The span covers the first occurrence of the record in the full text: with a
            // 10-character prefix it runs from index 10 to 10 plus the record length. If the
            // record is not found, the text is returned with no link.
            int start = recordText.indexOf(record);
            if (start != -1) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Uri uri = Uri.parse(CommonData.GOV_BEIAN_URL);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // Opens the link with ACTION_VIEW when some activity can handle it, and
                        // otherwise falls back to GameUtil.openUri with the same URL.
                        if (!GameUtil.canResolveIntent(context, intent)) {
                            Log.v(TAG, "getAppRecordSpan? >>> false");
                            GameUtil.openUri(context, CommonData.GOV_BEIAN_URL);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }, start, start + record.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception an empty span is returned instead, so callers never receive null.
        return new SpannableString("");
    }

    public static String getRecordNumber(Context context) {
        // The sub-channel value is looked up but not used; the method always returns the same
        // fixed text.
        DualaidApkInfo.getSubChannelId(context);
        return "沪ICP备2022024033号-4A";
    }
}

/*
 * Shows a speed-mode switch and, under it, a list of the two packages in PACKAGE_NAMES repeated
 * for every space index that holds apps. The mode is stored as the "speed_mode_on" flag in the
 * "settings" preferences and is mirrored in speedModeOn. loadApps reads the installed packages on
 * the main thread, then scans spaces on a worker thread and posts message 0 with the found
 * indices, which the handler stores before refreshing the adapter. Each switch runs applySpeedMode
 * off the main thread and posts message 1 no sooner than one second after it starts. The handler
 * then closes the loading dialog and, on failure, puts the toggle and the stored flag back to the
 * old mode.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilio.wfx.app.GameUtil;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.AppInfoHelper;
import com.galtenor.kxqp.util.ColorUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ResourceLookupUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.widget.CustomToggleButton;
import com.welrilio.wfx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpeedModeActivity extends BaseActivity {

    /**
     * Packages listed by loadApps; after a successful switch to off, both are checked in every
     * space and added back when either is absent.
     */
    public static final String[] PACKAGE_NAMES = {"com.google.android.play.games"
            , "com.android.vending"};
    /**
     * Minimum time in ms between the start of a switch and its result being handled: a switch
     * taking 300 ms is reported after 700 ms more, and one taking 1500 ms is reported at once.
     */
    private static final long APPLY_WAIT_INTERVAL = 1000;
    /**
     * While true, each loadApps call shows the loading layout, even when it returns early because
     * a scan is running.
     */
    private boolean showLoading = true;
    /**
     * Installed members of PACKAGE_NAMES, in the same order as appInfos; rebuilt by every loadApps
     * call.
     */
    private List<String> packageNames = new ArrayList();
    /**
     * Space indices for which InitialData returned apps; the list's row count is appInfos.size()
     * times this size.
     */
    private List<Integer> userIds = new ArrayList();
    /**
     * Keeps a single background scan at a time; set by loadApps and cleared only by handler
     * message 0.
     */
    private boolean loadingApps = false;
    /**
     * In-memory copy of the stored mode, read by the adapter and the item click; applySpeedMode
     * writes it from a worker thread.
     */
    private boolean speedModeOn = true;
    private int grayColor = 0;
    private int whiteColor = 0;

    /**
     * Views of one list row, kept as the row's tag so recycled rows skip findViewById.
     */
    static class AppViewHolder {
        ImageView appIcon;
        TextView appNameText;
        Button lockButton;
        View listItemRoot;
        View itemRoot;
        View headerLayout;
        TextView headerText;

    }

    AppViewHolder selectedHolder;


    private ListView appListView;
    private SpeedModeAdapter adapter;
    private List<GaltenorAppInfo> appInfos;
    private SharedPreferences lockPrefs;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Context context;
    private Dialog dialog;
    CustomToggleButton toggleButton;
    /**
     * Created while the activity is constructed, so both messages are handled on the main thread:
     * 0 carries a scan result and 1 carries a switch result.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Cleared before anything else so the next loadApps call can start a fresh
                    // scan.
                    loadingApps = false;
                    // obj is null when loadApps found neither package; the old ids are kept, but
                    // the row count is still 0 because appInfos is empty.
                    if (msg.obj != null) {
                        userIds.clear();
                        userIds.addAll((List<Integer>) msg.obj);
                    }
                    // The adapter is made only on the first result, so the list never asks for a
                    // count before any scan has finished.
                    if (adapter == null) {
                        adapter = new SpeedModeAdapter();
                        appListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    loadingLayout.setVisibility(View.INVISIBLE);
                    int count = adapter.getCount();
                    break;
                case 1: {
                    // Closes the shared loading dialog opened by onSpeedModeSwitch or by the
                    // dialog's enable button.
                    LoadingDialog numberProgressBar = LoadingDialog.getInstance();
                    numberProgressBar.dismiss();
                    // arg1 is 1 when the switch succeeded; arg2 is the requested mode, 1 for on
                    // and 0 for off.
                    int initied = msg.arg1;
                    int isOn = msg.arg2;

                    // Only a successful switch shows a toast; a failed one restores the previous
                    // mode in the toggle and the stored preference.
                    if (initied == 1) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(context, isOn == 1 ? R.string.speed_mode_on : R.string.speed_mode_off, Toast.LENGTH_SHORT).show();
                    } else {
                        // A failed attempt to turn the mode on (arg2 = 1) gives previousOn =
                        // false.
                        boolean previousOn = isOn != 1;
                        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("speed_mode_on", previousOn).apply();
                        toggleButton.setToggle(previousOn);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Reports an analytics event naming this page and the onCreate step.
        com.example.bytedancebi.BiEvent.create().put("da_activity", getPageTitle()).put("da_ui_event_name", "onCreate").report("da_ui_activity_event");
        setContentView(ResourceLookupUtil.getLayoutId(context, "speed_mode_activity"));
        lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        appListView = findViewById(R.id.app_listview_app);
        loadingLayout = findViewById(R.id.ll_loading_all);
        emptyLayout = findViewById(R.id.add_no_app_layout);
        TextView descTextView = findViewById(R.id.speed_mode_desc);
        descTextView.setText(
                String.format(context.getString(R.string.speed_mode_desc),
                        context.getString(com.qq.e.R.string.app_name)));
        grayColor = getResources().getColor(R.color.secondary_gray_color);
        whiteColor = getResources().getColor(R.color.image_item_text_color);
        final SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        toggleButton = findViewById(R.id.private_toggle);
        // With no stored value the mode counts as off.
        speedModeOn = preferences.getBoolean("speed_mode_on", false);
        toggleButton.setToggle(speedModeOn);
        toggleButton.setOnSwitchButtonClickListener((view, on) ->
                onSpeedModeSwitch(preferences, view, on));
        // appInfos must exist before loadApps, which clears and fills it, and the views must be
        // bound first because loadApps and the handler use them.
        appInfos = new ArrayList<>();
        loadApps();
        initAppList();
        initBackButton();
    }

    /**
     * Acts only when the new toggle state differs from the stored flag. Turning off stores the
     * flag at once and starts the switch; turning on stores nothing yet and asks for confirmation
     * through showEnableWarning.
     */
    private void onSpeedModeSwitch(SharedPreferences preferences, CustomToggleButton view, boolean on) {
        boolean valuechanged = preferences.getBoolean("speed_mode_on", false) != on;
        if (valuechanged) {
            if (!on) {
                preferences.edit().putBoolean("speed_mode_on", on).apply();
                this.speedModeOn = on;
                LoadingDialog numberProgressBar = LoadingDialog.getInstance();
                numberProgressBar.init(context);
                // 插件目录中缺少谷歌应用时，提示需要导入
                boolean pluginMissing = false;
                try {
                    int userIdLength = userIds.size();
                    int packageLength = packageNames.size();
                    if (packageLength > 0 && userIdLength > 0) {
                        for (int index = 0; index < userIdLength; index++) {
                            Integer userIdObj = userIds.get(index);
                            try {
                                userIdObj = userIds.get(index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (userIdObj != null) {
                                int userId = userIdObj;
                                for (int pIndex = 0; pIndex < packageLength; pIndex++) {
                                    if (!new File(context.getApplicationInfo().dataDir + File.separator + "gameplugins"
                                            + File.separator + (userId > 0 ? userId + "/" : "")
                                            + packageNames.get(pIndex)).exists()) {
                                        pluginMissing = true;
                                        // Ends only the package loop for this space; once set, the
                                        // flag stays true for the remaining spaces.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On an exception the dialog still opens, using whatever the flag held when
                    // the exception was thrown.
                    Log.d("SpeedModeActivity", "callBack Exception = " + pluginMissing);
                }
                if (pluginMissing) {
                    numberProgressBar.show(R.string.ongoing_off_import);
                } else {
                    numberProgressBar.show(R.string.ongoing_off);
                }
                // This branch is reached only when on is false, so it requests mode 0.
                applyModeAsync(on ? 1 : 0);
            } else {
                showEnableWarning();
            }
        }
    }

    private void initBackButton() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initAppList() {
        appListView.setOnItemClickListener((adapterView, view, position, l) -> {
            onAppItemClick(adapterView, view, position, l);
        });
    }

    private long lastToastTime = 0;

    /**
     * While speed mode is on, taps are refused with a toast shown at most once per second.
     * Otherwise the position is decoded into an app and a space: with 2 apps and 3 spaces,
     * position 5 gives app 5 % 2 = 1 and space userIds[5 / 2] = userIds[2], and that app is
     * started in that space.
     */
    private void onAppItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (speedModeOn) {
            long cur = System.currentTimeMillis();
            // Taking the absolute difference still lets the toast through if the clock moves
            // backwards.
            if (Math.abs(cur - lastToastTime) > 1000) {
                lastToastTime = cur;
                Toast.makeText(context, R.string.speed_mode_unavailable, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        selectedHolder = (AppViewHolder) view.getTag();
        if (appInfos.size() > 0) {
            GaltenorAppInfo app = (GaltenorAppInfo) appInfos.get(position % appInfos.size());
            int userId = userIds.get(position / appInfos.size());
            PlatSdk.getInstance().startAppNew(context, app.getPath(), null, userId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the toggle with speedModeOn, which a worker thread may have changed, then
        // rescans.
        toggleButton.setToggle(speedModeOn);
        loadApps();
    }

    /**
     * 加载游戏谷歌应用商店
     */
    private void loadApps() {
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // The early return comes after the loading layout is shown, so a repeat call during a scan
        // only keeps the spinner visible.
        if (loadingApps) {
            return;
        }
        loadingApps = true;
        // Clearing and refilling happen in one main-thread pass, so the adapter never draws a
        // half-built list.
        packageNames.clear();
        appInfos.clear();
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo ai = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, PACKAGE_NAMES[0]);
            if (ai != null) {
                packageNames.add(PACKAGE_NAMES[0]);
                String title = ai.loadLabel(packageManager).toString();
                Bitmap bitmap = GameUtil.toBitmap(ai.loadIcon(packageManager));
                String srcPath = ai.sourceDir;
                // Falls back to GameUtil's lookup of the APK path when sourceDir is absent.
                if (srcPath == null) {
                    srcPath = GameUtil.getInstance().getAppApkPath(PACKAGE_NAMES[0]);
                }
                GaltenorAppInfo info = new GaltenorAppInfo(null, PACKAGE_NAMES[0], title, bitmap, null, srcPath, null, null, null, 0);
                appInfos.add(info);
            }

        } catch (Exception e) {

        }
        try {
            ApplicationInfo ai = com.android.packagehelper.PackageManagerHelper.getApplicationInfo(context, PACKAGE_NAMES[1]);
            if (ai != null) {
                packageNames.add(PACKAGE_NAMES[1]);
                String title = ai.loadLabel(packageManager).toString();
                Bitmap bitmap = GameUtil.toBitmap(ai.loadIcon(packageManager));
                String srcPath = ai.sourceDir;
                if (srcPath == null) {
                    srcPath = GameUtil.getInstance().getAppApkPath(PACKAGE_NAMES[1]);
                }
                GaltenorAppInfo info = new GaltenorAppInfo(null, PACKAGE_NAMES[1], title, bitmap, null, srcPath, null, null, null, 0);
                appInfos.add(info);
            }
        } catch (Exception e) {

        }
        if (appInfos.size() == 0) {
            // Drops any pending scan result so only the newest one reaches the handler.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                int maxSpy = PlatSdk.getMaxSpaceNum(context);
                List<GaltenorAppInfo> appInfoList = new ArrayList();
                List<Integer> foundIds = new ArrayList<>();
                // Scans indices 0 through maxSpy inclusive; maxSpy = 3 probes spaces 0, 1, 2 and 3
                // and keeps those whose app list is not empty.
                for (int i = 0; i < maxSpy + 1; i++) {
                    List<GaltenorAppInfo> tempInfoList = InitialData.getInstance(SpeedModeActivity.this).getAppList(-1, i);
                    if (tempInfoList.size() != 0) {
                        foundIds.add(i);
                        continue;
                    }
                }

                handler.removeMessages(0);
                handler.obtainMessage(0, foundIds).sendToTarget();
            }
        }.start();
    }

    /**
     * Replaces any open dialog with a non-cancelable confirmation dialog. Cancel stores off and
     * resets the toggle. Enable stores on before the switch runs and starts it; the handler
     * reverts the flag if the switch fails.
     */
    private void showEnableWarning() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        String title = ColorUtil.getString(context,
                R.string.speed_mode_enable_warning);
        String left = ColorUtil.getString(context, R.string.dialog_cancel);
        String right = ColorUtil.getString(context, R.string.first_enable);
        dialog = DialogUtil.createDialog(context, title, false, left, right, new DialogUtil.OnDialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("speed_mode_on", false).apply();
                speedModeOn = false;
                toggleButton.setToggle(false);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("speed_mode_on", true).apply();
                speedModeOn = true;
                toggleButton.setToggle(true);
                LoadingDialog numberProgressBar = LoadingDialog.getInstance();
                numberProgressBar.init(context);
                numberProgressBar.show(R.string.ongoing_on);
                applyModeAsync(1);
            }
        });
        if (dialog != null) {
            // Without a back-key escape the user must press a button, so the toggle and the stored
            // flag are always set by one of the two handlers.
            dialog.setCancelable(false);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Lays the rows out in groups, one per entry in userIds, each holding every app in appInfos. A
     * header with the 1-based group number opens each group, so with 2 apps position 2 starts
     * group "2"; the number is the group's place in the list, not the space id.
     */
    private class SpeedModeAdapter extends BaseAdapter {

        public View getView(int position, View convertView, ViewGroup parent) {
            View appItem;
            AppViewHolder holder;
            // Reuses a recycled row and its holder; new rows are inflated and their views looked
            // up once.
            if (convertView != null) {
                appItem = convertView;
                holder = (AppViewHolder) convertView.getTag();
            } else {
                appItem = View.inflate(getApplicationContext(), R.layout.wg6, null);
                holder = new AppViewHolder();
                holder.itemRoot = appItem.findViewById(R.id.speed_mode_item_root);
                Versioning.setBackgroundDrawable(R.drawable.td4, holder.itemRoot
                        , SpeedModeActivity.this);
                holder.listItemRoot = appItem.findViewById(R.id.mode_rl_list_item);
                holder.appNameText = appItem.findViewById(R.id.tv_app_name);
                holder.appIcon = appItem.findViewById(R.id.iv_app_icon);
                holder.lockButton = appItem.findViewById(R.id.but_lockapp);
                holder.lockButton.setVisibility(View.GONE);
                holder.headerLayout = appItem.findViewById(R.id.speed_mode_item_header_layout);
                holder.headerText = appItem.findViewById(R.id.speed_mode_item_header);
                appItem.setTag(holder);
            }
            GaltenorAppInfo appInfo = (GaltenorAppInfo) appInfos.get(position % appInfos.size());
            BitmapDrawable icon = new BitmapDrawable(appInfo.getAppIcon());
            holder.appIcon.setImageDrawable(icon);
            if (appInfo.getUid() != 0) {
                appInfo.getUid();
            }
            holder.appNameText.setText(appInfo.getAppName());
            // Gray names mark rows whose clicks are refused while speed mode is on.
            if (speedModeOn) {
                holder.appNameText.setTextColor(grayColor);
            } else {
                holder.appNameText.setTextColor(whiteColor);
            }
            AppInfoHelper.getInstance().refresh(appInfo);
            if (position % appInfos.size() == 0) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerText.setText(String.valueOf(position / appInfos.size() + 1));
            } else {
                holder.headerLayout.setVisibility(View.GONE);
            }

            return appItem;
        }

        public int getCount() {
            // Zero whenever either list is empty, as before the first scan result arrives.
            return appInfos.size() * userIds.size();
        }

        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }
    }

    /**
     * Runs the switch on ThreadUtil's executor so the PMW calls stay off the main thread.
     */
    private void applyModeAsync(int targetMode) {
        ThreadUtil.execute(() -> {
            applySpeedMode(targetMode);
        });
    }

    /**
     * Sets up PMW and asks it to switch; PMW takes the inverse code, so targetMode 1 sends 0.
     * After a successful switch to off, each space is checked for both packages and GameUtil adds
     * them when either is missing. An exception before switchMode returns leaves isSuccess false.
     * The result is posted as message 1.
     */
    private void applySpeedMode(int targetMode) {
        long startTime = System.currentTimeMillis();
        boolean isSuccess = false;
        try {
            final PMW pmw = PMW.getInstance();
            pmw.init();
            isSuccess = (pmw.switchMode(targetMode == 1 ? 0 : 1)); //false时，代表开，true时，代表关
            if (isSuccess && targetMode == 0) { //检测谷歌应用是否存在
                int userIdLength = userIds.size();
                if (packageNames.size() > 0 && userIdLength > 0) {
                    for (int index = 0; index < userIdLength; index++) {
                        int userId;
                        Integer useIdObj = userIds.get(index);
                        try {
                            useIdObj = userIds.get(index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (useIdObj == null) {
                            continue;
                        } else {
                            userId = useIdObj;
                        }
                        ApplicationInfo ai = pmw.getApplicationInfo(userId, PACKAGE_NAMES[0], 0);
                        ApplicationInfo ai2 = pmw.getApplicationInfo(userId, PACKAGE_NAMES[1], 0);
                        if (ai == null || ai2 == null) { //包不存在
                            GameUtil.getInstance().addGoogleApps(context, userId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long timeUsed = (System.currentTimeMillis() - startTime);

        // Drops a result still pending from an earlier switch so only this one is handled.
        handler.removeMessages(1);
        Message message = handler.obtainMessage(1);
        message.arg1 = isSuccess ? 1 : 0;
        message.arg2 = targetMode;
        // On failure the mode stays at its old value: a failed switch to off (targetMode 0) leaves
        // speedModeOn true.
        speedModeOn = isSuccess ? targetMode == 1 : targetMode != 1;
        handler.sendMessageDelayed(message, timeUsed > APPLY_WAIT_INTERVAL ? 0 : APPLY_WAIT_INTERVAL - timeUsed);
    }

    @Override
    public String getPageTitle() {
        return "极速模式";
    }
}

/*
 * Shows the system permissions listed in resource arrays that apply to this app and device, each
 * with a title, a tip and whether it is granted. onCreate builds the list once through
 * loadPermissions, which filters with isPermissionAvailable and reads state with
 * isPermissionGranted. Each onResume rechecks the same item objects on a worker thread and hands
 * the list back to the adapter on the UI thread. A row's setting button opens the matching system
 * page: unknown-source installs, all-files access, or the app's detail screen. The UiStyle checks
 * only change colours, visibility and row spacing.
 */
package com.galtenor.kxqp.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bytedancebi.BiEvent;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.widget.adapter.BaseListAdapter;
import com.welrilio.wfx.core.common.BaseViewHolder;
import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统权限设置
 */
public class SystemPermissionActivity extends BaseActivity {
    private Context context;
    /**
     * The same list instance is given to the adapter, so the items the refresh updates in place
     * are the ones on screen.
     */
    private List<PermissionItem> permissionItems;
    /**
     * Stays null until onCreate builds it; refreshPermissionStates checks for that.
     */
    private BaseListAdapter<PermissionItem> adapter;
    /**
     * Read by getPageTitle, so the reported page name depends on whether this view has been found
     * yet.
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before titleView is assigned, so getPageTitle() reports its fallback name here.
        BiEvent.create().put("da_activity", getPageTitle())
                .put("da_ui_event_name","onCreate")
                .report("da_ui_activity_event");

        context = this;
        setContentView(R.layout.activity_system_permission);

        ImageView backImage = findViewById(R.id.ib_back);
        titleView = findViewById(com.qq.e.R.id.title);
        TextView tipsView = findViewById(R.id.tips_for_permission);
        // The tips string is a format pattern whose placeholder is filled with the app name.
        tipsView.setText(String.format(getString(R.string.tips_for_permission), getString(com.qq.e.R.string.app_name)));
        RecyclerView permissionRecycler = findViewById(R.id.system_permission_recycler);
        permissionRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Dark-title, card and flat styles switch to dark title text and a black back icon and
        // hide the tips; compact and plain styles below only hide the tips.
        if (UiStyle.isDarkTitleStyle() || UiStyle.isCardStyle() || UiStyle.isFlatStyle()) {
            titleView.setTextColor(getResources().getColor(R.color.color_333333));
            tipsView.setVisibility(View.GONE);
            backImage.setImageResource(R.drawable.button_back_normal_black);
        }
        if (UiStyle.isCompactStyle() || UiStyle.isPlainStyle()) {
            tipsView.setVisibility(View.GONE);
        }

        backImage.setOnClickListener(this::onBackClicked);

        permissionItems = loadPermissions();
        adapter = new BaseListAdapter<PermissionItem>(context, R.layout.item_system_permission, permissionItems) {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // The listener is attached once per holder when it is created, so the row's
                // position is looked up at click time rather than captured at bind time.
                holder.getView(R.id.go_setting).setOnClickListener(v -> {
                    onGoSettingClicked(holder, v);
                });
                return holder;
            }

            private void onGoSettingClicked(BaseViewHolder holder, View v) {
                int position = holder.getAdapterPosition();
                // A position of -1 means the holder is no longer tied to an adapter item, for
                // example while a row is being removed, so the click is ignored.
                if (position == -1) {
                    return;
                }
                PermissionItem permissionItem = getDatas().get(position);
                // Branch order matters: the install permission is matched first on 8.0 and above,
                // all-files access is matched only when both device and target SDK are 11 or
                // above, and anything else, including the install permission on older systems,
                // falls back to the app's detail settings page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInstallPackagesPermission(permissionItem.permission)) {
                    //8.0 以上的“安装未知应用权限”需要使用 Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permissionItem.permission)) {
                    //11-所有文件的访问权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    startActivity(IntentUtil.getAppDetailIntent(getPackageName()));
                }
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                PermissionItem item = mDatas.get(position);
                TextView titleView = (TextView) holder.getView(R.id.request_permission_title);
                TextView tipsForPermission = (TextView) holder.getView(R.id.request_permission_tips);
                TextView goSetting = (TextView) holder.getView(R.id.go_setting);
                // The item title is also a format pattern taking the app name.
                titleView.setText(String.format(item.title, getString(com.qq.e.R.string.app_name)));
                tipsForPermission.setText(item.tips);
                // The button label comes only from the granted flag, so it changes after a refresh
                // flips that flag.
                goSetting.setText(item.granted ? R.string.has_opened : R.string.permission_setting);
                if (UiStyle.isBlueAccentStyle()) {
                    goSetting.setTextColor(item.granted ? mContext.getResources().getColor(R.color.color_999999)
                            : mContext.getResources().getColor(R.color.color_4b74c8));
                }
                // Checked after the blue-accent colours, so if both style checks were true these
                // colours would win.
                if (UiStyle.isFlatStyle() || UiStyle.isCardStyle() || UiStyle.isPlainStyle()) {
                    goSetting.setTextColor(item.granted ? mContext.getResources().getColor(R.color.color_666666)
                            : mContext.getResources().getColor(R.color.button_bg_nomal));
                }
            }
        };
        // Adds a 1-pixel top offset to every row in the listed styles; card style instead gives
        // the first row an 8dp top offset and later rows 1 pixel, and because it is checked second
        // it overrides the earlier value.
        permissionRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (UiStyle.isBlueAccentStyle() || UiStyle.isDividerStyle() || UiStyle.isPlainStyle() || UiStyle.isFlatStyle()) {
                    outRect.top = 1;
                }
                if (UiStyle.isCardStyle()) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = ResourceUtil.dip2px(context, 8.0F);
                    } else {
                        outRect.top = 1;
                    }
                }
            }
        });
        permissionRecycler.setAdapter(adapter);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 加载所有权限
     */
    private List<PermissionItem> loadPermissions() {
        // The three arrays are parallel by index, so the title and tip arrays must be at least as
        // long as the permission array or the loop throws ArrayIndexOutOfBoundsException.
        String[] permissions = getResources().getStringArray(R.array.system_permission);
        String[] requestPermissionTitle = getResources().getStringArray(R.array.request_system_permission);
        String[] systemPermissionTips = getResources().getStringArray(R.array.system_permission_tips);
        List<PermissionItem> items = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Unavailable permissions are skipped entirely, so list positions need not match array
            // indices.
            if (isPermissionAvailable(permissions[i])) {
                // Below Android 6.0 the granted flag is always false and no check is made.
                boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPermissionGranted(permissions[i]);
                items.add(new PermissionItem(requestPermissionTitle[i], systemPermissionTips[i], permissions[i], granted));
            }
        }
        return items;
    }

    /**
     * 判断当前系统是否，支持某权限
     */
    private boolean isPermissionAvailable(String permission) {
        boolean available = true;
        // On systems above Android 10 the install permission is always listed without a manifest
        // lookup; all-files access is likewise always listed when both device and target SDK are
        // 11 or above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                && isInstallPackagesPermission(permission)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R
                && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return true;
        }
        // Any other permission is listed only when PermissionUtil.findPermission returns non-null
        // for it.
        available = PermissionUtil.findPermission(context, permission) != null;
        return available;
    }

    @Override
    protected void onResume() {
        // Card style asks for a light status bar before the base class resumes.
        if (UiStyle.isCardStyle()) {
            setLightStatusBar(true);
        }
        super.onResume();
        // Runs on every resume, so returning from a settings page opened by a row refreshes the
        // granted labels.
        ThreadUtil.runOnWorkerThread(this::refreshPermissionStates);
    }

    private void refreshPermissionStates() {
        if (adapter != null) {
            List<PermissionItem> data = adapter.getDatas();
            for (int i = 0; i < data.size(); i++) {
                PermissionItem item = data.get(i);
                boolean available = isPermissionAvailable(item.permission);
                // Items whose permission no longer counts as available keep their previous granted
                // value.
                if (available && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //允许状态才检测
                    item.granted = isPermissionGranted(item.permission);
                }
            }
            // The adapter must be touched on the UI thread, so the update is posted there after
            // the checks finish on the worker thread.
            ThreadUtil.runOnUiThread(() -> refreshData(data));
        }
    }

    private void refreshData(List<PermissionItem> data) {
        adapter.upDateData(data);
    }

    private boolean isPermissionGranted(String permission) {
        boolean isVivo = Build.BRAND.equalsIgnoreCase("vivo");
        boolean isOppo = Build.BRAND.equalsIgnoreCase("oppo");
        LogUtil.debug("SystemPermission", "isGranted: BRAND=" + Build.BRAND);
        // On 6.0 and 7.x the install permission skips this block's return and goes on to the
        // general checkSelfPermission path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && isInstallPackagesPermission(permission)) {
            //8.0开始，安装权限只能通过 PackageManager.canRequestPackageInstalls()方法检测
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return getPackageManager().canRequestPackageInstalls();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R
                && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            //11-所有文件的访问权限
            return Environment.isExternalStorageManager();
        }
        // Minimum SDK level for the general check: 26 when the brand matches the first string, 24
        // when it matches the second, 23 otherwise. For example, a device matching the first brand
        // on SDK 25 gets limit 26 and returns false without calling checkSelfPermission.
        int limitSdk = isVivo ? 26 : (isOppo ? 24 : 23);
        LogUtil.debug("SystemPermission", "isGranted: SDK_INT=" + Build.VERSION.SDK_INT + ", " + limitSdk);
        return Build.VERSION.SDK_INT >= limitSdk && checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isInstallPackagesPermission(String permission) {
        return Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission);
    }

    @Override
    public String getPageTitle() {
        // Falls back to the fixed label when the title view is not yet found, as during the
        // onCreate event report.
        String pageName = null;
        if (titleView != null && titleView.getText() != null) {
            pageName = titleView.getText().toString();
            Log.d("SystemPermission", "getUiName: " + pageName);
        }
        return pageName == null ? "权限设置" : pageName;
    }

    /**
     * Mutable row data; granted is rewritten in place by refreshPermissionStates.
     */
    static class PermissionItem {
        String title;
        String tips;
        String permission;
        boolean granted;

        public PermissionItem(String title, String tips, String permission, boolean granted) {
            this.title = title;
            this.tips = tips;
            this.permission = permission;
            this.granted = granted;
        }
    }
}

package com.galtenor.kxqp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.app.content.avds.banner.BannerAdManager;
import com.android.crypto.util.EncryptUtil;
import com.android.ui.util.UIHandleUtil;
import com.android.app.ui.MessageSettingActivity;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.pay.share.ShareForRegister;
import com.galtenor.kxqp.stream.JrttContentActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.SecretPwdResetActivity;
import com.galtenor.kxqp.user.UserCannelationAcountActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.AdManager;
import com.welrilio.wfx.ads.launch.BannerProxyView;
import com.welrilio.wfx.app.AppConstants;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.launch.ApiClientHolder;
import com.welrilio.wfx.app.launch.DeleteModeListener;
import com.welrilio.wfx.launch.AppToolsForUserUtil;
import com.welrilio.wfx.launch.CommonParamsBuilder;
import com.welrilio.wfx.launch.FreeVipDialogManager;
import com.welrilio.wfx.nativehelper.NativeSpHelper;
import com.welrilio.wfx.recommend.AppItemPopupWindow;
import com.welrilio.wfx.recommend.RecommendGridView;
import com.welrilio.wfx.recommend.ShortcutGridAdapter;
import com.welrilio.wfx.ui.AppPackageOpener;
import com.welrilio.wfx.ui.LoginStatusCallback;
import com.welrilio.wfx.ui.ResultCallbackImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The home screen: the grid of the cloned apps of one space (extra "uid", 0 when absent). The
 * grid adapter starts a clone on a tap; a long press opens the app's item menu, whose delete
 * uninstalls the clone. The grid is reloaded on resume and on the "&lt;pkg&gt;.action.refresh.app"
 * broadcast. The add button opens the app-clone list; the banner area shows the home's banner ad;
 * on resume a signed-in user's account is checked with the server. The options menu opens the
 * app's other pages and dialogs.
 */
public class MainActivity extends BaseActivity implements DeleteModeListener, PageNameProvider {

    private static final String TAG = "MainActivity";
    private static final int COLUMNS = 3;
    private static final int REQUEST_CANCEL_ACCOUNT = 1;
    /** Menu items that open a page, with the page each opens. */
    private static final int[] MENU_ITEMS = {R.id.menu_login, R.id.menu_privacy_setting,
            R.id.menu_speed_mode, R.id.menu_style_setting, R.id.menu_task_white_list, R.id.menu_ranking,
            R.id.menu_news, R.id.menu_message_setting, R.id.menu_customer_center, R.id.menu_contact,
            R.id.menu_invite_code, R.id.menu_lock_password};
    private static final Class<?>[] MENU_PAGES = {LoginActivity.class, PrivacySettingActivity.class,
            SpeedModeActivity.class, StyleSettingActivity.class, TaskManagerWhiteListActivity.class,
            ContainActivity.class, JrttContentActivity.class, MessageSettingActivity.class,
            CustomerConsultActivity.class, ContactActivity.class, ShareForRegister.class,
            SecretPwdResetActivity.class};

    private RecommendGridView gridView;
    private ShortcutGridAdapter adapter;
    private AppItemPopupWindow itemMenu;
    private BannerAdManager bannerAdManager;
    private int uid;
    /** This activity as a context, for the helpers that open pages from it. */
    public Context mContext;
    /** Grid position under the last touch down: the cell a long press belongs to. */
    private int touchedPosition = AdapterView.INVALID_POSITION;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApps();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.ly_mainactivity);
        readExtras(getIntent());
        gridView = findViewById(R.id.main_scroller);
        adapter = new ShortcutGridAdapter(this);
        gridView.setAdapter(adapter);
        itemMenu = new AppItemPopupWindow();
        findViewById(R.id.fab).setOnClickListener(v -> new AppPackageOpener(this).openAppPackages());
        BannerProxyView bannerArea = new BannerProxyView(this);
        ((ViewGroup) findViewById(R.id.banner_layout)).addView(bannerArea);
        AdManager.getInstance().adRequest = bannerArea;
        bannerAdManager = new BannerAdManager(this);
        bannerAdManager.loadParallelNativeAd(this, 1, 1);
        IntentFilter filter = new IntentFilter(getPackageName() + AppConstants.ACTION_SUFFIX);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
        // The splash ad loaded at start shows over the home screen once it arrives here.
        UIHandleUtil.checkNeedShowMainSplash(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
        loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
        loadApps();
        bannerAdManager.onResume();
        if (ChannelIdUtil.getInstance().isLogin(this)) {
            new ResultCallbackImpl(this, this).onResult(
                    new ArrayList<>(Collections.singletonList(NativeSpHelper.getInstance().getUserName(this))));
        }
    }

    @Override
    protected void onStop() {
        bannerAdManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        bannerAdManager.release();
        itemMenu.dismiss();
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(adapter.receiver);
        adapter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            gridView.getLocationOnScreen(location);
            touchedPosition = gridView.pointToPosition((int) ev.getRawX() - location[0],
                    (int) ev.getRawY() - location[1]);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A long press on a cloned app: the grid leaves delete mode and the app's menu opens. */
    @Override
    public void onDeleteModeChanged(boolean deleteMode) {
        if (!deleteMode || touchedPosition == AdapterView.INVALID_POSITION) {
            return;
        }
        Object item = adapter.getItem(touchedPosition);
        View anchor = gridView.getChildAt(touchedPosition - gridView.getFirstVisiblePosition());
        if (!(item instanceof GaltenorAppInfo) || anchor == null) {
            return;
        }
        final GaltenorAppInfo appInfo = (GaltenorAppInfo) item;
        adapter.setIsDelete(false);
        itemMenu.setListener(new AppItemPopupWindow.OnDeleteListener() {
            @Override
            public void onclickDelete() {
                adapter.uninstallApp(appInfo);
            }
        });
        itemMenu.show(this, anchor, touchedPosition % COLUMNS, appInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** Sign-in is offered only while no user is signed in. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_login).setVisible(!ChannelIdUtil.getInstance().isLogin(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_vip) {
            GameUtil.startVipActivity(this);
        } else if (id == R.id.menu_free_trial) {
            FreeVipDialogManager.getInstance().openTryThreeDayVip(this,
                    status -> Log.d(TAG, "free trial: " + status));
        } else if (id == R.id.menu_app_info) {
            AppToolsForUserUtil.showInfoAboutApkAndPhone(this);
        } else if (id == R.id.menu_share_app) {
            // The home's share (share_for 0): the client share, with the user's own invite code.
            startActivity(new Intent(this, SharePreferredActivity.class)
                    .putExtra("from", "client_share").putExtra("share_for", 0));
        } else if (id == R.id.menu_cancel_account) {
            startActivityForResult(new Intent(this, UserCannelationAcountActivity.class), REQUEST_CANCEL_ACCOUNT);
        } else {
            for (int i = 0; i < MENU_ITEMS.length; i++) {
                if (MENU_ITEMS[i] == id) {
                    startActivity(new Intent(this, MENU_PAGES[i]));
                    return true;
                }
            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** A cancelled account is signed out on the phone too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CANCEL_ACCOUNT && resultCode == RESULT_OK) {
            CommonParamsBuilder.getInstance().clearLocalUser(getSharedPreferences("USERINFO", MODE_PRIVATE), this);
        }
    }

    @Override
    public String getPageName() {
        return "首页";
    }

    /** The page's name in the dialogs of the account check. */
    public String getCurrentTag() {
        return getPageName();
    }

    /** Asks the server whether the account userName is still signed in here (user/loginStatus). */
    public void requestUserCheck(String userName) {
        SharedPreferences userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        String params = CommonParamsBuilder.getInstance().getUserParams(userPrefs, this);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            params = new JSONObject(params).put("userName", userName).toString();
        } catch (JSONException e) {
            return;
        }
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(
                ApiClientHolder.INSTANCE.getApiService().get(EncryptUtil.encrypt(params)),
                new LoginStatusCallback(userPrefs, this, this));
    }

    private void readExtras(Intent intent) {
        uid = Math.max(0, intent.getIntExtra("uid", 0));
        Log.d(TAG, "from = " + intent.getStringExtra("from") + ", uid = " + uid
                + ", pkgName = " + intent.getStringExtra("pkgName"));
    }

    private void loadApps() {
        adapter.addList(InitialData.getInstance(this).getAppList(-1, uid));
    }
}

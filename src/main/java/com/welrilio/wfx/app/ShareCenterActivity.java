/*
 * Receives a forwarded share intent and offers share targets from the apps in each virtual user
 * space, then relaunches the intent in the chosen space. onCreate waits until GameUtil reports the
 * VM loaded. It then builds the target list on a background thread and wraps the per-user lists in
 * a ShareAdapter. Every UI step goes back to the main thread through the handler. The result is a
 * toast and finish when nothing matches, a direct launch when exactly one default-package entry
 * matches, or a bottom popup grid. Tapping an entry calls launchItem, which starts the intent
 * through PlatSdk in that entry's user id, and closing the popup finishes the activity.
 */
package com.welrilio.wfx.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.PackageInstallChecker;
import com.galtenor.kxqp.ui.BaseActivity;
import com.welrilio.wfx.launch.IconUtil;
import com.welrilio.wfx.launch.PayUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.launch.VipStatusHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 选择应用窗口
 */
public class ShareCenterActivity extends BaseActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener,View.OnClickListener {
    private static String LOG_TAG = "ShareCenterActivity";
    /**
     * Gates verbose intent logging; being private and never assigned in this class, it keeps the
     * default false.
     */
    private static boolean DEBUG;
    /**
     * Virtual user ids to scan, one share list per id. buildShareList replaces this with
     * FakeLocationProvider's list, and for paying users it moves or drops multi-engine ids before
     * the scan.
     */
    List<Integer> userIds = new ArrayList<>();
    private Context context;
    private ShareAdapter shareAdapter;
    private PopupWindow popupWindow;
    private View contentView;
    private GridView gridView;
    /**
     * Value of the "selectShow" extra; when non-empty, launchItem sends the original intent to
     * timeline targets instead of the image intent from createShareIntent.
     */
    private String selectShowValue = null;
    /**
     * Set in buildShareList before the adapter exists; getView inflates this layout for every new
     * cell.
     */
    public int itemLayoutId;
    /**
     * Static, so the labels survive across instances. They are written while labelling
     * com.tencent.mm entries for a non-multi user, and read when labelling the same activities for
     * a multi-engine user.
     */
    private static CharSequence imageShareLabel;
    private static CharSequence favoriteLabel;
    private static CharSequence timelineLabel;

    /**
     * Name shown in the popup title through R.string.share_to; it stays null unless an entry
     * matches sPkg, and then the title keeps its layout text.
     */
    String shareTargetName;

    /**
     * Built on the main thread during construction, so message 1 and posted runnables run
     * showPopup, toasts and launches on the UI thread even when sent from the background builder.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showPopup();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.share_center_main);
        Intent origIntent = getIntent();
        // Missing "type" extra yields -1; GameUtil.getDefaultPkg maps the type to sPkg, which
        // later narrows the list to one package when non-null.
        int type = origIntent.getIntExtra("type", -1);
        selectShowValue = origIntent.getStringExtra("selectShow");
        String sPkg = GameUtil.getDefaultPkg(type);
        if (DEBUG) {
            Log.d(LOG_TAG, "origIntent: " + origIntent + ", getType = "
                    + origIntent.getType() + ", type = " + type
                    + ", sPkg = " + sPkg);
        }
        // The share list is built only after GameUtil reports ready. When it is already
        // ready, the list is built immediately.
        final Runnable r = () -> buildShareListInBackground(origIntent,
                type, sPkg);
        if (!GameUtil.isVmLoaded()) {
            GameUtil.getInstance().startVmInit(this, r);
        } else {
            r.run();
        }
    }

    /**
     * Moves the package queries off the calling thread; nothing in buildShareList touches views
     * directly, it only posts to handler.
     */
    private void buildShareListInBackground(final Intent origIntent,
                                            final int type, final String sPkg) {
        ThreadUtil
                .runInBackground(() -> buildShareListNow(origIntent, type, sPkg));
    }

    private void buildShareListNow(Intent origInt, int type, String sPkg) {
        buildShareList(origInt, type, sPkg);
    }

    /**
     * Builds one list of DisplayResolveInfo per user id, merges them into the adapter, and picks
     * the outcome. The outcomes are a toast and finish for zero entries, a direct launch for a
     * single default-package entry, and otherwise the popup.
     */
    private void buildShareList(Intent origIntent, int type, String sPkg) {
        // intent keeps the incoming action and MIME type for the general query. intent2 keeps the
        // action but accepts any type and is limited to com.tencent.mm, so it finds that package's
        // share activities separately.
        final Intent intent = new Intent(origIntent.getAction());//声明要发送的消息类型
        intent.setType(origIntent.getType());//声明要分享的文件类型
        Intent intent2 = new Intent(origIntent.getAction());
        intent2.setType("*/*");
        intent2.setPackage("com.tencent.mm");
        // Checked again because this runs later, on a background thread; without a loaded VM there
        // is nothing to query, so the activity just closes.
        if (!GameUtil.isVmLoaded()) {
            finish();
            return;
        }
        itemLayoutId = R.layout.share_app_item;
        userIds = PackageInfoStore.FakeLocationProvider.getInstance().getUserIds();//包名用户id列表
        List<List<DisplayResolveInfo>> appList = new ArrayList<>();
        // Every known app, used below as a whitelist. A ResolveInfo survives only if its package,
        // and for the general list also its user id, appears here; multi-engine apps are appended
        // in the loop.
        List<GaltenorAppInfo> allApps = InitialData.getInstance(this).getAllApps();
        int virUserCount = PlatSdk.getMaxSpaceNum(this);
        // Any one paid or VIP check enables multi-engine handling and lets positive user ids be
        // scanned below; otherwise only ids at or below zero get lists.
        boolean isMultiEngine = PayUtil.isPaid(context) || VipStatusHelper.isVip(context)
                || VipStatusHelper.isVipTypeSix(context)
                || PayUtil.hasPaidVip(context);
        VersionManager manager = VersionManager.getInstance();
        manager.init(context);//初始化
        if (isMultiEngine) {
            //双开引擎
            for (int i = 1; i < virUserCount + 1; i++) {
                ArrayList<GaltenorAppInfo> multiEngineApp = InitialData
                        .getInstance(this).getAppList(-1, i);
                allApps.addAll(multiEngineApp);
                boolean multi = GameUtil.getMultiEngineMap(this, false).get(i) != null;
                if (multi) {
                    // belongPkg becomes the belong package of the first app with download status 1
                    // whose value is non-empty. It stays null when no app qualifies.
                    String belongPkg = null;
                    if (multiEngineApp.size() > 0) {
                        for (GaltenorAppInfo appInfo : multiEngineApp) {
                            if (appInfo.getDownloadStatus() == 1) {
                                belongPkg = appInfo.getBelongFfhPkg();
                            }
                            if (!TextUtils.isEmpty(belongPkg)) {
                                break;
                            }
                        }
                    }
                    // Removes i from userIds if present and reinserts it at the same index, or
                    // appends it when absent. For example, [0,2,5] with i=2 stays [0,2,5], and
                    // with i=3 becomes [0,2,5,3].
                    int size = userIds.size();
                    int index;
                    for (index = 0; index < size; index++) {
                        if (userIds.get(index) == i) {
                            userIds.remove(index);
                            break;
                        }
                    }
                    int pos = index >= size ? size : index;
                    userIds.add(pos, i);
                    // When PackageInstallChecker reports belongPkg installed, the id just placed
                    // at pos is dropped again, so that user gets no share list.
                    if (PackageInstallChecker.isInstalled(context, belongPkg)) {
                        userIds.remove(pos);
                    }
                }
            }
        }
        for (Integer userId : userIds) {
            int id = userId;
            // Without multi-engine rights only ids at or below zero are scanned; positive ids are
            // skipped silently.
            if (isMultiEngine || id <= 0) {
                boolean multi = GameUtil.getMultiEngineMap(this, false).get(id) != null;
                Log.d(LOG_TAG, "onCreate: multi = " + multi);
                final PackageManager pm = getPackageManager();
                ArrayList<GaltenorAppInfo> galtenorAppInfo = InitialData.getInstance(this)
                        .getAppList(-1, id);
                List<ResolveInfo> wInfo;
                List<ResolveInfo> tmpInfo;
                // Multi-engine users are resolved against the system PackageManager, one query per
                // package in that user's app list. The hits are merged into the first non-null
                // result list.
                if (multi) {//多开所更多宿主选择
                    Intent intents = new Intent(origIntent.getAction());
                    intents.setType(origIntent.getType());
                    tmpInfo = null;
                    for (final GaltenorAppInfo appInfo : galtenorAppInfo) {
                        if (appInfo != null) {
                            intents.setPackage(appInfo
                                    .getAppPackageName());
                            List<ResolveInfo> info;
                            info = getPackageManager()
                                    .queryIntentActivities(
                                            intents,
                                            PackageManager.MATCH_ALL);

                            Log.d(LOG_TAG, "onCreate: tmpinfo = "
                                    + info);
                            if (info != null) {
                                if (tmpInfo == null) {
                                    tmpInfo = info;
                                } else {
                                    tmpInfo.addAll(info);
                                }
                            }
                        }
                    }
                    wInfo = getPackageManager().queryIntentActivities(
                            intent2, PackageManager.MATCH_ALL);
                    Log.d(LOG_TAG, "onCreate: wInfo = " + wInfo);

                } else {
                    // Ordinary virtual users are resolved inside their own space through
                    // FakeLocationProvider for both the general and the com.tencent.mm intent.
                    if (GameUtil.isVmLoaded()) {
                        tmpInfo = PackageInfoStore.FakeLocationProvider
                                .getInstance()
                                .queryIntentActivities(this, id, intent);
                        wInfo = PackageInfoStore.FakeLocationProvider
                                .getInstance()
                                .queryIntentActivities(this, id, intent2);
                    } else {
                        wInfo = null;
                        tmpInfo = null;
                    }
                }
                // packList collects general targets and wechat collects com.tencent.mm targets;
                // both are merged into one list for this user below.
                final List<DisplayResolveInfo> packList = new ArrayList<>();
                final List<DisplayResolveInfo> wechat = new ArrayList<>();

                // When tmpInfo is null this user adds no list at all, even if wInfo has entries.
                if (tmpInfo != null) {
                    Iterator<ResolveInfo> ii = tmpInfo.iterator();
                    while (ii.hasNext()) {
                        ResolveInfo ri = ii.next();
                        // Filled from the activity's package when the resolver left it unset,
                        // because the whitelist check below calls equals on it.
                        if (ri.resolvePackageName == null
                                && ri.activityInfo != null) {
                            ri.resolvePackageName = ri.activityInfo.packageName;
                        }

                        Iterator<GaltenorAppInfo> ei = allApps.iterator();
                        boolean isExist = false;
                        while (ei.hasNext()) {
                            GaltenorAppInfo info = ei.next();
                            int uid = -1;
                            if (info != null) {
                                // Despite its name, uid holds the index of the package among
                                // GameUtil's default packages, negative when it is not one.
                                uid = GameUtil
                                        .indexOfDefaultPkg(info.getAppPackageName());
                            }
                            if (info != null) {
                                if (ri.resolvePackageName.equals(info
                                        .getAppPackageName())
                                        && id == info.getUid()) {
                                    // With no sPkg, any whitelisted package that is not a default
                                    // package is kept. With an sPkg, only that package is kept,
                                    // and never when sPkg is com.tencent.mm, whose entries come
                                    // from the wInfo branch instead.
                                    if ((sPkg == null && uid < 0)
                                            || (sPkg != null
                                            && sPkg.equals(ri.resolvePackageName) && !sPkg
                                            .equals("com.tencent.mm"))) {
                                        // The first match of sPkg builds the title from the app
                                        // name plus the string resource named "mate" for uid 0 or
                                        // "mate"+(uid+1) otherwise, e.g. uid 2 looks up "mate3".
                                        // The suffix is added only when cid is 0 and the resource
                                        // exists. Later matches overwrite it with the bare app
                                        // name.
                                        if (shareTargetName == null && sPkg != null && sPkg.equals(ri.resolvePackageName)) {
                                            Resources resources = getResources();
                                            int id4SharedNameStrResource = resources.getIdentifier("mate" +
                                                    (info.getUid() > 0 ? info.getUid() + 1 : "")
                                                    , "string", getPackageName());
                                            String defaultSharedStringRescource = "";
                                            if (info.cid == 0 && id4SharedNameStrResource != 0 ) {
                                                defaultSharedStringRescource = context.getResources().getString(id4SharedNameStrResource);
                                            }
                                            shareTargetName = info.getAppName() + defaultSharedStringRescource;
                                        } else if(sPkg != null && sPkg.equals(ri.resolvePackageName)){
                                            shareTargetName = info.getAppName();

                                        }
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Entries not whitelisted for this user are removed from tmpInfo and get
                        // no grid item.
                        if (!isExist) {
                            ii.remove();
                            continue;
                        }
                        CharSequence displayLabel;
                        // Multi-engine entries take the label the system PackageManager reports;
                        // if that lookup throws, the label is loaded for user 0 from
                        // FakeLocationProvider instead.
                        if (multi) {
                            try {
                                displayLabel = GameUtil
                                        .getAppLabel(pm.getApplicationInfo(
                                                ri.resolvePackageName, 0),
                                                pm);
                            } catch (Exception e) {
                                displayLabel = PackageInfoStore.FakeLocationProvider
                                        .getInstance().loadLabel(0, ri);
                            }
                        } else {
                            displayLabel = PackageInfoStore.FakeLocationProvider
                                    .getInstance().loadLabel(id, ri);
                        }
                        DisplayResolveInfo dri = new DisplayResolveInfo(ri,
                                id, displayLabel);
                        Log.d(LOG_TAG, "onCreate: dri = " + dri);
                        packList.add(dri);
                    }
                    // com.tencent.mm targets are added only when sPkg is exactly that package.
                    // Their whitelist check matches the package name against allApps without
                    // comparing user ids.
                    if (wInfo != null && sPkg != null && sPkg.equals("com.tencent.mm")) {
                        Iterator<ResolveInfo> wi = wInfo.iterator();
                        while (wi.hasNext()) {
                            ResolveInfo ri = wi.next();
                            if (ri.resolvePackageName == null
                                    && ri.activityInfo != null) {
                                ri.resolvePackageName = ri.activityInfo.packageName;
                            }

                            Iterator<GaltenorAppInfo> ei = allApps
                                    .iterator();
                            boolean isExist = false;
                            while (ei.hasNext()) {
                                GaltenorAppInfo info = ei.next();
                                if (info != null) {
                                    if (ri.resolvePackageName.equals(info
                                            .getAppPackageName())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                            }

                            if (!isExist) {
                                wi.remove();
                                continue;
                            }
                            CharSequence displayLabel;
                            // For multi-engine users the three known com.tencent.mm activities get
                            // the cached static labels, or fixed Chinese fallbacks when the cache
                            // is empty. Any exception, including a failed label lookup, falls back
                            // to the user-0 label.
                            if (multi) {
                                try {
                                    displayLabel = GameUtil
                                            .getAppLabel(pm.getApplicationInfo(
                                                    ri.resolvePackageName, 0),
                                                    pm);
                                    String name = ri.activityInfo.name;
                                    Log.d(LOG_TAG, "onCreate: ri.xxx = "
                                            + name + ", ---- = " + ri.activityInfo);
                                    // 所有微信入口都以发送给朋友的标签是否已缓存为准
                                    switch (name) {
                                        case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
                                            if (!TextUtils.isEmpty(imageShareLabel)) {
                                                displayLabel = timelineLabel;
                                            } else {
                                                displayLabel = "发送到朋友圈";
                                            }
                                            break;
                                        case "com.tencent.mm.ui.tools.ShareImgUI":
                                            if (!TextUtils.isEmpty(imageShareLabel)) {
                                                displayLabel = imageShareLabel;
                                            } else {
                                                displayLabel = "发送给朋友";
                                            }
                                            break;
                                        case "com.tencent.mm.ui.tools.AddFavoriteUI":
                                            if (!TextUtils.isEmpty(imageShareLabel)) {
                                                displayLabel = favoriteLabel;
                                            } else {
                                                displayLabel = "添加到微信收藏";
                                            }
                                            break;
                                    }
                                } catch (Exception e) {
                                    displayLabel = PackageInfoStore.FakeLocationProvider
                                            .getInstance().loadLabel(0, ri);
                                }
                            } else {
                                // Non-multi users label entries from inside their space and store
                                // the three known activity labels in the statics for later
                                // multi-engine lists.
                                displayLabel = PackageInfoStore.FakeLocationProvider
                                        .getInstance().loadLabel(id, ri);
                                String name = ri.activityInfo.name;
                                Log.d(LOG_TAG, "onCreate: name1 = "
                                        + name);
                                switch (name) {
                                    case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
                                        timelineLabel = displayLabel;
                                        break;
                                    case "com.tencent.mm.ui.tools.ShareImgUI":
                                        imageShareLabel = displayLabel;
                                        break;
                                    case "com.tencent.mm.ui.tools.AddFavoriteUI":
                                        favoriteLabel = displayLabel;
                                        break;
                                }
                            }
                            DisplayResolveInfo dri = new DisplayResolveInfo(ri,
                                    id, displayLabel);
                            Log.d(LOG_TAG, "onCreate2: dri = " + dri);
                            // A com.tencent.mm entry is kept only if its package is in this user's
                            // own app list, and it is added at most once.
                            for (int i = 0; i < galtenorAppInfo.size(); i++) {
                                GaltenorAppInfo info = galtenorAppInfo.get(i);
                                if (TextUtils.equals(info.getAppPackageName(), ri.resolvePackageName)) {
                                    wechat.add(dri);
                                    break;
                                }
                            }
                        }

                        //替换列表中的内容
                        Map<String, ResolveInfo> names = new HashMap<>();
                        // Merged list: general entries with an activityInfo first, then
                        // com.tencent.mm entries pushed to the front. ShareImgUI goes to index 0
                        // and bumps count; others go to index 1 once a ShareImgUI exists, else to
                        // index 0. For example, Img, Timeline, Favorite before [A] ends as [Img,
                        // Favorite, Timeline, A].
                        List<DisplayResolveInfo> list = new ArrayList<>();
                        for (DisplayResolveInfo displayResolveInfo : packList) {
                            if (displayResolveInfo.resolveInfo.activityInfo != null) {
                                list.add(displayResolveInfo);
                            }
                        }
                        int count = 0;
                        for (DisplayResolveInfo displayResolveInfo : wechat) {
                            if (displayResolveInfo.resolveInfo.activityInfo != null) {
                                if (displayResolveInfo.resolveInfo.activityInfo.name
                                        .endsWith(".ShareImgUI")) {
                                    list.add(0, displayResolveInfo);
                                    count++;
                                } else if (count > 0) {
                                    list.add(1, displayResolveInfo);
                                } else {
                                    list.add(0, displayResolveInfo);
                                }
                            }
                        }

                        appList.add(list);
                    } else {
                        appList.add(packList);
                    }
                }
            }
        }
        // The "friend" extra filters all lists. 0 removes ShareToTimeLineUI entries, 1 removes
        // ShareImgUI entries, and the default 2 keeps both.
        int friend = getIntent().getIntExtra("friend", 2);
        ListIterator<List<DisplayResolveInfo>> ite = appList.listIterator();
        while (ite.hasNext()) {
            List<DisplayResolveInfo> next = ite.next();
            ListIterator<DisplayResolveInfo> o = next.listIterator();
            while (o.hasNext()) {
                DisplayResolveInfo next1 = o.next();
                if (friend == 0 && next1.resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                    o.remove();
                } else if (friend == 1 && next1.resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                    o.remove();
                }
            }
        }
        // The adapter flattens the per-user lists in userIds order into one grid.
        shareAdapter = new ShareAdapter(this, origIntent, appList);//初始化adapter
        // Nothing to share: a toast and finish are posted to the main thread, and the early return
        // prevents the popup message.
        if (shareAdapter.getCount() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShareCenterActivity.this, getResources().getString(R.string.not_support_share_type), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            return;
        } else if (shareAdapter.getCount() == 1 &&
                sPkg != null && GameUtil.indexOfDefaultPkg(sPkg) >= 0) {
            handler.post(new Runnable() {
                public void run() {
                    shareAdapter.launchItem(0);
                    finish();
                }
            });
            return;
        }
        // The 100 ms delay hands the popup to the main thread through message 1 instead of showing
        // it from this background thread.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * A touch-down reaching the activity while the popup shows plays the exit animation. The popup
     * is dismissed only at its end, and the dismiss listener then finishes the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            if (popupWindow != null && popupWindow.isShowing()
                    && !isFinishing()) {
                Animation anim_out = AnimationUtils.loadAnimation(context,
                        R.anim.bottom_ok_out);
                anim_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Rechecked because the popup or activity may have closed while the
                        // animation ran.
                        if (popupWindow != null && popupWindow.isShowing()
                                && !isFinishing()) {
                            popupWindow.dismiss();
                        }

                    }
                });
                contentView.startAnimation(anim_out);
            }
        }


        return super.onTouchEvent(event);
    }

    /**
     * Inflates the grid layout, builds a full-width popup bound to shareAdapter, and anchors it to
     * the bottom of share_center_main_top. Dismissal finishes the activity. If showing throws,
     * message 1 retries after 200 ms with a freshly built popup, until it succeeds or onDestroy
     * removes the pending message.
     */
    private void showPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.ly_share_center, null, false);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Measured with unspecified size specs so the content has dimensions before the popup is
        // created.
        contentView.measure(0, 0);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView shareTitleView = contentView.findViewById(R.id.share_center_title);
        if (shareTargetName != null) {
            shareTitleView.setText(String.format(getResources().getString(R.string.share_to), shareTargetName));
        }
        gridView = contentView.findViewById(R.id.gv_share_center);
        gridView.setAdapter(shareAdapter);
        // 设置popWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置PopupWindow不获取焦点
        popupWindow.setFocusable(false);
        // 设置点击区域外部时PopupWindow是否消失,true为消失,false为不消失
        popupWindow.setOutsideTouchable(false);
        // add OnDismissListener callback content
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(LOG_TAG, "onDismiss");

                finish();
            }
        });
        if (popupWindow != null && !popupWindow.isShowing()) {
            findViewById(R.id.share_center_root);
            try {
                popupWindow.showAtLocation((View) findViewById(R.id.share_center_main_top), Gravity.BOTTOM, 0, 0);
                Animation ok_in = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in);
                contentView.startAnimation(ok_in);
            } catch (Exception e) {
                handler.sendEmptyMessageDelayed(1, 200);
            }
        }

    }

    /**
     * One grid entry: the target activity, the virtual user id it runs in, and its label. The icon
     * starts null and is loaded and cached on first bind in getView.
     */
    private final class DisplayResolveInfo {
        /**
         * 分享信息
         */
        ResolveInfo resolveInfo;
        /**
         * 用户id
         */
        int userId;
        /**
         * 显示名称
         */
        CharSequence displayLabel;
        /**
         * 图片
         */
        Drawable icon;

        DisplayResolveInfo(ResolveInfo ri, int vuid, CharSequence label) {
            resolveInfo = ri;
            userId = vuid;
            displayLabel = label;
        }

        @Override
        public String toString() {
            return "DisplayResolveInfo{" +
                    "ri=" + resolveInfo +
                    ", vuid=" + userId +
                    ", displayLabel=" + displayLabel +
                    ", displayIcon=" + icon +
                    '}';
        }
    }

    /**
     * Adapts the flattened entries to the grid. getView binds labels, icons and badges and routes
     * clicks to the activity; launchItem starts the chosen entry.
     */
    private final class ShareAdapter extends BaseAdapter {
        /**
         * 显示项集合
         */
        private List<DisplayResolveInfo> items;
        /**
         * 布局
         */
        private final LayoutInflater inflater;
        /**
         * 启动参数
         */
        private final Intent launchIntent;

        /**
         * A null appList leaves items null, which makes getCount return 0 and launchItem return
         * early; null inner lists are skipped.
         */
        public ShareAdapter(Context context, Intent baseIntent, List<List<DisplayResolveInfo>> appList) {
            launchIntent = baseIntent;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (appList != null) {
                items = new ArrayList<>();
                int size = appList.size();
                for (int i = 0; i < size; i++) {
                    List<DisplayResolveInfo> argsList = appList.get(i);
                    if (argsList != null) {
                        for (DisplayResolveInfo displayResolveInfo : argsList) {
                            items.add(displayResolveInfo);
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Returns the boxed position, not the entry; callers that need the entry must use items
         * directly.
         */
        @Override
        public Object getItem(int position) {
            Object obj = position;
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view is reused only when its holder was built for the same position.
         * Otherwise a new view is inflated, so holder.position always matches the entry shown,
         * which onClick relies on.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String currentPack = context.getPackageName();
            boolean isRecyclerView = false;

            if (convertView != null) {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder != null) {
                    if (viewHolder.position != position) {
                        isRecyclerView = true;
                    }
                }
            }
            DisplayResolveInfo displayResolveInfo = items.get(position);

            ViewHolder holder;

            if (convertView == null || isRecyclerView) {
                convertView = inflater.inflate(itemLayoutId, parent, false);
                Versioning.setBackgroundDrawable(R.drawable.dr_light_bg, convertView, convertView.getContext());
                holder = new ViewHolder();
                holder.rootLayout = convertView.findViewById(R.id.share_root);
                holder.frontImage = convertView.findViewById(R.id.share_item_front);
                // Badge text is the user id plus one, e.g. user 0 shows "1"; the image is set GONE
                // further down on every bind.
                Bitmap drawable = IconUtil.createNumberedBitmap(context, R.drawable.front_share, "" + (displayResolveInfo.userId + 1));
                holder.frontImage.setImageDrawable(new BitmapDrawable(drawable));

                holder.uidView = convertView.findViewById(R.id.item_uid);
                holder.appNameView = convertView.findViewById(R.id.share_item_app_name);
                holder.appIcon = convertView.findViewById(R.id.share_item_app_icon);
                holder.deleteMark = convertView.findViewById(R.id.share_delete_markView);
                holder.shortcutMark = convertView.findViewById(R.id.share_shortcut_markView);
                holder.notInstalledMark = convertView.findViewById(R.id.share_app_not_install);
                holder.newIconMark = convertView.findViewById(R.id.share_app_new_icon);
                holder.downloadMark = convertView.findViewById(R.id.share_app_download_icon);
                holder.position = position;
                holder.vuid = displayResolveInfo.userId;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LinearLayout ll = holder.rootLayout;
            TextView nameView = holder.appNameView;
            holder.frontImage.setVisibility(View.GONE);
            ImageView iconView = holder.appIcon;
            ImageView deleteMarkView = holder.deleteMark;
            ImageView shortcutMarkView = holder.shortcutMark;

            ll.setClickable(true);
            ll.setLongClickable(true);

            Bitmap bm = GameUtil.drawableToBitmap(displayResolveInfo.icon);

            // The numbered white badge appears only for non-negative user ids with a uid view when
            // payment is enabled. It uses the same userId+1 numbering, and the view is hidden in
            // every other case.
            if (displayResolveInfo.userId >= 0 && holder.uidView != null) {
                if (PayUtil.isPayEnabled(context)) {
                    Bitmap uidBitmap = GameUtil.createBadgeWhite(bm, displayResolveInfo.userId + 1, context);
                    Drawable uidDrawable = new BitmapDrawable(uidBitmap);
                    // setBackground exists from API 16; older releases use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.uidView.setBackground(uidDrawable);
                    } else {
                        holder.uidView.setBackgroundDrawable(uidDrawable);
                    }
                    holder.uidView.setVisibility(View.VISIBLE);
                } else {
                    holder.uidView.setVisibility(View.GONE);
                }
            } else {
                if (holder.uidView != null) {
                    holder.uidView.setVisibility(View.GONE);
                }
            }

            Drawable drawableIcon = new BitmapDrawable(bm);
            if (Build.VERSION.SDK_INT >= 16) {
                iconView.setBackground(drawableIcon);
            } else {
                iconView.setBackgroundDrawable(drawableIcon);
            }
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.app_category_item_selector));
            deleteMarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.app_operate_selector));
            // An empty listener makes the shortcut mark consume taps so they do not start a share.
            shortcutMarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            shortcutMarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.app_operate_selector));

            nameView = convertView.findViewById(R.id.share_item_app_name);
            iconView = convertView.findViewById(R.id.share_item_app_icon);
            View itemView = convertView.findViewById(R.id.share_root);
            itemView.setClickable(true);
            itemView.setLongClickable(false);
            // Clicks go to the activity's onClick(View), which launches the position in the tagged
            // holder.
            itemView.setOnClickListener(ShareCenterActivity.this);

            nameView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);

            nameView.setTextColor(context.getResources().getColor(R.color.app_text_color));
            nameView.setText(displayResolveInfo.displayLabel);
            // The icon is loaded once from the entry's own user space and cached on the entry for
            // later binds.
            if (displayResolveInfo.icon == null) {
                displayResolveInfo.icon = PackageInfoStore.FakeLocationProvider.getInstance().loadIcon(displayResolveInfo.userId, displayResolveInfo.resolveInfo);
            }
            iconView.setImageDrawable(displayResolveInfo.icon);

            return convertView;
        }

        /**
         * Copies the incoming intent, points it at the chosen activity, and starts it
         * asynchronously in the entry's user id. Callers finish the activity right after. A
         * ShareToTimeLineUI target instead gets the image intent when the "self_pkg" extra
         * contains this app's package and selectShow is empty.
         */
        public void launchItem(int position) {
            Log.d(LOG_TAG, "launchIntent: position = " + position);
            if (items == null) {
                return;
            }
            DisplayResolveInfo dri = items.get(position);

            ActivityInfo ai = dri.resolveInfo.activityInfo;

            Log.d(LOG_TAG, "launchIntent: ai = " + ai);

            String selfPkg = launchIntent.getStringExtra("self_pkg");

            Intent intent;
            if (ai.name.endsWith(".ShareToTimeLineUI") && selfPkg != null
                    && selfPkg.contains(context.getPackageName())
                    && TextUtils.isEmpty(selectShowValue)) {
                intent = new Intent(createShareIntent(launchIntent));
            } else {
                intent = new Intent(launchIntent);
            }

            intent.setComponent(new ComponentName(
                    ai.applicationInfo.packageName, ai.name));
            // FORWARD_RESULT passes any result back to whoever started this activity, and
            // PREVIOUS_IS_TOP treats this finishing activity as not on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            // setAllowFds is looked up by reflection and called with false; if lookup or call
            // throws, the failure is logged and the intent is used unchanged.
            if (Build.VERSION.SDK_INT >= 14) {
                // 通过反射允许携带文件描述符
                try {
                    Method m = intent.getClass().getDeclaredMethod("setAllowFds", Boolean.TYPE);
                    m.invoke(intent, false);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "launchIntent e:" + e);
                }
            }

            if (DEBUG) {
                Log.d(LOG_TAG, "new intent: " + intent + ", dri.vuid = " + dri.userId);
            }
            final Intent finalIntent = intent;

            // The VM state is rechecked on the worker thread; if it is no longer loaded the start
            // is dropped, though the "starting" toast below still shows.
            ThreadUtil.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (!GameUtil.isVmLoaded()) {
                        return;
                    }
                    PlatSdk.getInstance().startActivity(context, dri.userId, finalIntent);
                }
            });

            ToastUtil.show(context, StringResUtil.getString(context, R.string.starting_please));
        }

    }

    private Intent createShareIntent(Intent intent) {
        Intent shareIntent;
        FileOutputStream fos = null;
        if (intent == null) {
            return null;
        } else {
            shareIntent = new Intent(intent);
            shareIntent.setType("image/*");
            VersionManager manager = VersionManager.getInstance();
            manager.init(context);
            String savePath = manager.getResourcePath() + "game_res/3rd/icon/share.jpg";
            File saveFile = new File(savePath);
            // The file is written only when missing, so an existing share.jpg is reused unchanged
            // even if R.drawable.adv_bg later changes.
            if (!saveFile.exists()) {
                saveFile.getParentFile().mkdirs();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adv_bg);
                try {
                    saveFile.createNewFile();
                    fos = new FileOutputStream(saveFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Written as PNG data despite the .jpg name; the quality value 100 has no effect
                // for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A plain file Uri is attached as EXTRA_STREAM. setFlags replaces any flags copied
            // from the original, and launchItem then adds its own flags on top.
            Uri uri = Uri.fromFile(saveFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            String descriptionText = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(descriptionText)) {
                descriptionText = "";
            }
            shareIntent.putExtra("Kdescription", descriptionText);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return shareIntent;
        }
    }

    /**
     * position and vuid record which entry the view was built for; onClick and the recycling check
     * in getView read position.
     */
    private class ViewHolder {
        int vuid;
        int position;
        LinearLayout rootLayout;
        ImageView frontImage;
        TextView appNameView;
        ImageView appIcon;
        ImageView deleteMark;
        ImageView shortcutMark;
        ImageView notInstalledMark;
        ImageView newIconMark;
        ImageView downloadMark;
        ImageView uidView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending popup message or retry so showPopup cannot run after destruction.
        handler.removeMessages(1);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        shareAdapter.launchItem(which);
        finish();
    }


    /**
     * A view without a ViewHolder tag launches nothing, but the activity still finishes.
     */
    @Override
    public void onClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (viewHolder != null) {
            shareAdapter.launchItem(viewHolder.position);
        }
        finish();
    }
}

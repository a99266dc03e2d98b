/*
 * Shows a bottom popup grid of share destinations and starts the chosen one with a prepared text
 * or image intent. onCreate either builds the intents at once or first fetches a share code on a
 * worker thread. initShareIntents then queries installed share activities for the host and,
 * through PMW, for each user id, filters them against configured app lists and hands the grouped
 * targets to ShareAdapter. A tap, a dialog choice or the single-target case calls
 * launchShareTarget on a worker thread, which picks a path from isReadEncourage, the target's uid
 * and whether its activity ends in .ShareToTimeLineUI. Image paths first run prepareShareImage,
 * whose callback sets the component and starts the intent; the read_encourage path may instead
 * wait for an .action.authover broadcast. imageIntent, textIntent, labelMap and the
 * selected-target fields are shared state, written by these steps in that order.
 */
package com.galtenor.kxqp;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welrilio.wfx.app.GameUtil;
import com.galtenor.dualaid.ppp.VvvM;
import com.galtenor.dualaid.ppp.ali.RequestEncoder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.common.ShareImages;
import com.galtenor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.share.ShareCodeResult;
import com.galtenor.kxqp.pay.share.ShareManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.welrilio.wfx.app.EventReporter;
import com.galtenor.kxqp.share.ShareClientUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.QrCodeUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.WXShare;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享弹窗页
 */
public class SharePreferredActivity extends BaseActivity
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        View.OnClickListener {

    private static String TAG = "SharePreferredActivity";
    /**
     * Gates only the two verbose intent logs in initShareIntents and launchShareTarget; every
     * other Log.d call runs regardless of it.
     */
    private static boolean DEBUG = true;

    /**
     * Layout inflated for each grid cell by ShareAdapter.getView; it is assigned in
     * initShareIntents before the adapter is created, and must stay assigned before any getView
     * call.
     */
    public int itemLayoutRes;//item样式
    private Intent imageIntent, textIntent;//图片分享intent和文本分享intent
    private String shareUrl;//分享url
    private String shareUrlPrefix;//分享下载提示prefix
    /**
     * Base link for the read_encourage path, taken from the content extra; shareReceiver and
     * launchShareTarget each append rid, chid and subchid query parameters to it rather than
     * changing it.
     */
    private String shareTextBase;//分享文本
    private GridView gridView;//分享item布局
    /**
     * Set by initShareIntents from the from extra. When true it drops the com.tencent.mobileqq
     * entry, leaves out the trailing more entry in the adapter and sends launchShareTarget through
     * its own branch.
     */
    boolean isReadEncourage = false;//true走特殊定制需求分享
    /**
     * Replaced by PMW.getUserIds in initShareIntents; if that call throws, this empty list gets a
     * single 0, so only one per-user group is built.
     */
    List<Integer> userIds = new ArrayList<>();//userId列表
    private Context context;
    private ShareAdapter shareAdapter;//分享布局adapter
    private PopupWindow popupWindow;//分享弹窗，弹出菜单
    private View popupView;//分享弹窗布局
    /**
     * Display labels keyed by activity class name. The key carries no user id, so a later put for
     * the same activity replaces an earlier label; getView reads this map only for targets with
     * uid < 0.
     */
    HashMap<String, CharSequence> labelMap = new HashMap();//分享项item名称
    private String shareContent;//分享内容
    /**
     * Written by launchShareTarget before any launch and read back by onRequestPermissionsResult,
     * so a granted permission replays the same launch with the same target.
     */
    private ShareTarget selectedTarget;//选中的分享项信息
    private ActivityInfo selectedActivityInfo;//选中的分享项ai信息
    /**
     * While true, a popup dismissal does not finish the activity; onRequestPermissionsResult
     * clears it before handling the answer.
     */
    private boolean permissionPending;//是否有权限申请，等待response
    /**
     * Set once the read_encourage path has asked for user info. While true, the popup dismissal,
     * the click handlers and the single-target path leave the activity open so shareReceiver can
     * send the share and call finish itself.
     */
    private boolean finishAfterShare = false;
    /**
     * Target remembered for shareReceiver; its activity name decides between the friends and
     * timeline share types when the broadcast arrives later.
     */
    private ActivityInfo pendingActivityInfo;

    // 延迟显示分享弹窗
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows the popup. initShareIntents posts it 100 ms after the adapter is
            // ready and showSharePopup reposts it after a failed show; onDestroy removes pending 1
            // messages so no popup is built for a destroyed activity.
            if (msg.what == 1) {
                showSharePopup();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Reports a da_ui_activity_event tagged with getPageTitle and onCreate before the layout
        // is set.
        com.example.bytedancebi.BiEvent.create().put("da_activity", getPageTitle()).put("da_ui_event_name", "onCreate").report("da_ui_activity_event");
        setContentView(R.layout.if7);
        String from = getIntent().getStringExtra("from");
        // For client_share the share code must be fetched before the intents are built, so
        // initShareIntents runs only after the network callback; every other caller builds them at
        // once on the main thread.
        if (TextUtils.equals("client_share", from)) {
            ThreadUtil.runOnSubThread(this::fetchShareInfo);
        } else {
            initShareIntents();
        }
    }

    /**
     * Runs on a worker thread. Both callbacks end by posting initShareIntents to the main thread,
     * so the share popup is still built when the fetch fails; in that case the text comes from
     * whatever buildClientShareText can make from stored data.
     */
    private void fetchShareInfo() {
        ShareClientUtil.fetchToServerForShareInfo(context, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "fetchToServerForShareInfo onSuccess result>>" + result);
                // Parses the response and stores it, so ShareManager can return the share code and
                // share text that buildClientShareText reads later.
                ShareCodeResult shareCodeResult = ShareClientUtil.getShareInfo(result);
                ShareClientUtil.saveData(context, shareCodeResult);
                if (!TextUtils.isEmpty(ShareManager.getInstance().getShareCode(context))) {
                    String shareText = buildClientShareText();
                    if (imageIntent != null) {
                        imageIntent.putExtra("Kdescription", shareText);
                    }
                    if (textIntent != null) {
                        textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }
                }
                // Moves back to the main thread, where initShareIntents may show a Toast, call
                // finish or post the delayed handler message.
                ThreadUtil.runOnMainThread(this::onFetchDone);
            }

            private void onFetchDone() {
                initShareIntents();
            }

            @Override
            public void onFailed(String information) {
                Log.d(TAG, "fetchToServerForShareInfo onFailed information " + information);
                ThreadUtil.runOnMainThread(this::onFetchDone);
            }
        });
    }

    /**
     * Logs the request code and returns false. Callers pass 1 to 4 and return early only on true,
     * so with false they launch right away; the same codes pick the replay in
     * onRequestPermissionsResult.
     */
    private boolean checkSdPermission(int requestCodeFrom) {
        Log.d(TAG, "checkSdPermission: " + requestCodeFrom);
        return false;
    }

    /**
     * Replays the launch chosen before the request: codes 1 to 4 map to launchWithContent,
     * launchWithText, launchActivityDirect and launchTargetActivity, using selectedTarget,
     * selectedActivityInfo and shareContent saved by launchShareTarget. Only
     * WRITE_EXTERNAL_STORAGE results are acted on; other permissions in the arrays are passed
     * over.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
        // Cleared first, so from here on a popup dismissal can finish the activity again.
        permissionPending = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            Log.d(TAG, "onRequestPermissionsResult: permission = " + permission);
            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case 1:
                            launchWithContent(selectedActivityInfo, shareContent);
                            break;
                        case 2:
                            launchWithText(selectedTarget, selectedActivityInfo, shareContent);
                            break;
                        case 3:
                            launchActivityDirect(selectedActivityInfo);
                            break;
                        case 4:
                            launchTargetActivity(selectedTarget, selectedActivityInfo);
                            break;
                        default:
                            break;
                    }
                } else {
                    // True when the user refused without choosing never ask again. It picks the
                    // message, the button text, and whether the button re-requests the permission
                    // or opens app settings.
                    final boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    Log.d(TAG, "onRequestPermissionsResult: result = " + shouldShowRequestPermissionRationale + ", " +
                            permission + ", " + result);
                    // One-element array so the click listener and the dismiss listener share one
                    // flag; it tells onPermissionDialogDismiss whether the dialog closed through
                    // its button.
                    final boolean[] positiveClicked = new boolean[1];
                    Dialog dialog = new DialogUtil.Builder()
                            .setMessage(context.getResources().getString(shouldShowRequestPermissionRationale ?
                                    R.string.permission_sd_share_01 : R.string.permission_sd_share_02))
                            .setSingleButton(true)
                            .setRightText(context.getResources()
                                    .getString(shouldShowRequestPermissionRationale ?
                                            R.string.permission_go_01 : R.string.permission_go_02))
                            .setListener(new DialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClickRight(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    positiveClicked[0] = true;
                                    if (shouldShowRequestPermissionRationale) {
                                        // Re-requests with the same request code, so the answer
                                        // comes back to this method and replays the same launch.
                                        ActivityCompat.requestPermissions(SharePreferredActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                    } else {
                                        //跳转到系统设置
                                        Intent intent = IntentUtil.getAppDetailIntent(context.getPackageName());
                                        // When the system will no longer prompt, the user is sent
                                        // to the app details screen and this page finishes. With
                                        // no intent the dialog still closes, but positiveClicked
                                        // is already true, so the dismiss listener keeps the page
                                        // open.
                                        if (intent != null) {
                                            startActivity(intent);
                                            Log.d(TAG, "finsih 08");
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onClickLeft(Dialog dialog) {

                                }
                            })
                            .build(context);
                    if (dialog != null && !dialog.isShowing()) {
                        // Touches outside do not close the dialog. The dismiss listener is
                        // attached after show and finishes the page unless the button was pressed.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        dialog.setOnDismissListener(di -> onPermissionDialogDismiss(positiveClicked, di));
                    }
                    // Returns after the first denied storage result, so at most one dialog is
                    // shown per answer.
                    return;
                }
            }
        }
    }

    /**
     * Finishes the page when the permission dialog closed in any way other than its button, for
     * example by back.
     */
    private void onPermissionDialogDismiss(boolean[] positiveClicked, DialogInterface di) {
        if (!positiveClicked[0]) {
            //用户选择取消，直接关闭此页面
            Log.d(TAG, "finsih 09");
            finish();
        }
    }

    /**
     * Builds both share intents, collects share targets into groups, sets up the adapter and then
     * picks the outcome: finish when there is nothing, launch when there is one item, else show
     * the popup. Groups are added in order, first host activities from the system package manager,
     * then one group per user id from PMW; ShareAdapter flattens them in that order.
     */
    private void initShareIntents() {
        //默认intent
        imageIntent = new Intent(Intent.ACTION_SEND);
        imageIntent.setType("image/*");
        imageIntent.removeExtra(Intent.EXTRA_TEXT);
        SharedPreferences appsConfig = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String addr = appsConfig.getString("addr", null);
        shareUrl = getShareUrl(context);
        context.getResources().getString(R.string.share_receive_coupon_text);
        // The configured text may carry a leading prompt before the link. When it holds "http",
        // the link runs from the first occurrence to the end: if "http" starts at index 6,
        // shareUrl becomes addr.substring(6). With no configured text, addr is formatted from
        // wx_url, app_name and getShareUrl, and shareUrl keeps the getShareUrl value.
        if (addr != null && addr.length() != 0) {
            int httpS = addr.indexOf("http");
            if (httpS != -1) {
                shareUrl = addr.substring(httpS);//字符串截取，得到分享的url
            }
        } else {
            //没有配置时使用默认分享内容加下载链接
            addr = getResources().getString(R.string.wx_url,
                    context.getResources().getString(com.qq.e.R.string.app_name),
                    getShareUrl(context));
        }

        // Whatever precedes the link inside addr becomes the prefix: in the example indexOf finds
        // the link at 6, so the prefix is the first six characters. If the link is not found,
        // shareUrlPrefix keeps its earlier value.
        int shareUrlStart = addr.indexOf(shareUrl);
        if (shareUrlStart != -1) {//分享下载提示prefix
            shareUrlPrefix = addr.substring(0, shareUrlStart);
        }
        String from = getIntent().getStringExtra("from");
        // read_encourage replaces the whole text with the content extra and registers
        // shareReceiver for the broadcast that completes a share after a user-info request;
        // onDestroy unregisters it.
        if (TextUtils.equals("read_encourage", from)) {//阅读激励需求字段
            isReadEncourage = true;
            addr = getIntent().getStringExtra("content");//分享内容
            shareTextBase = addr;
            //阅读激励需求：接收授权结果的广播
            IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".action.authover");
            context.registerReceiver(shareReceiver, intentFilter);
        } else {
            isReadEncourage = false;
        }
        //分享码分享相关逻辑
        String text = addr;
        // client_share swaps the text for the server share text or the formatted coupon text;
        // every other caller keeps addr.
        if (TextUtils.equals("client_share", from)) {
            text = buildClientShareText();
        }
        // The text goes into the custom Kdescription extra, not EXTRA_TEXT, together with the host
        // package name; textIntent later carries the same text as EXTRA_TEXT.
        imageIntent.removeExtra(Intent.EXTRA_TEXT);
        imageIntent.putExtra("Kdescription", text);
        imageIntent.putExtra("self_pkg", context.getPackageName());
        LogUtil.debug(TAG, "originOnCreate: text = " + text);
        imageIntent.putExtra("Kdescription", text);

        // The read-URI grant lets the receiving activity open the EXTRA_STREAM content URI that
        // prepareShareImage or the QR builders attach later.
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent origIntent = imageIntent;

        final int type = origIntent.getIntExtra("type", -1);
        String sPkg = GameUtil.getDefaultPkg(type);
        if (DEBUG) {
            Log.d(TAG, "origIntent: " + origIntent + ", getType = " + origIntent.getType() + ", type = " + type +
                    ", sPkg = " + sPkg);
        }
        origIntent.getStringExtra("Kdescription");
        if (origIntent.getComponent() != null) {
            origIntent.setComponent(null);
        }

        //文本
        textIntent = new Intent(origIntent);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, text);
        textIntent.removeExtra(Intent.EXTRA_STREAM);
        textIntent.setComponent(null);
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent shareIntent = new Intent(origIntent.getAction());
        shareIntent.setType(origIntent.getType());

        Intent wxShareIntent = new Intent(origIntent.getAction());
        wxShareIntent.setType("*/*");
        wxShareIntent.setPackage("com.tencent.mm");

        try {
            // PMW is initialised once per process, and GameUtil.vmLoaded marks it so later opens
            // skip init and start. A failure is only printed; the later PMW calls in this method
            // still run.
            if (!GameUtil.isVmLoaded()) {
                PMW pmw = PMW.getInstance();
                pmw.init((Application)
                                this.getApplicationContext(),
                        (Application) this.getApplicationContext());
                pmw.start((Application) this.getApplicationContext());
                GameUtil.vmLoaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        itemLayoutRes = R.layout.pe9;

        // On failure userIds keeps its empty initial list plus a single 0, so user 0 alone is
        // processed below.
        try {
            userIds = PMW.getInstance().getUserIds();
        } catch (Exception e) {
            userIds.add(0);
        }
        List<List<ShareTarget>> shareTargetss = new ArrayList<>();
        // Host side: MATCH_ALL also returns activities that are not enabled by default. Only the
        // two com.tencent.mm share activities and the com.tencent.mobileqq .JumpActivity are kept;
        // everything else from this query is dropped.
        List<ResolveInfo> shareLaunchers = getPackageManager().
                queryIntentActivities(shareIntent, PackageManager.MATCH_ALL);
        //不分空间
        if (shareLaunchers != null) {
            List<ShareTarget> weixinTargets;
            Iterator<ResolveInfo> iterator = shareLaunchers.iterator();
            new HashMap<>();
            new HashMap<>();
            weixinTargets = new ArrayList<>();
            int sortIndex = 0;
            while (iterator.hasNext()) {
                ResolveInfo info = iterator.next();
                if (info != null && "com.tencent.mm".equals(info.activityInfo.packageName)
                        && info.activityInfo.name != null
                        && (info.activityInfo.name.endsWith(".ShareImgUI") ||
                        info.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    ShareTarget target = new ShareTarget(info, -1, info.activityInfo.loadLabel(getPackageManager()));
                    // Puts .ShareImgUI before .ShareToTimeLineUI in any query order. Timeline
                    // first goes to 0, then ShareImgUI at 0 pushes it to 1; ShareImgUI first sets
                    // sortIndex to 1, so the timeline goes to 1. The com.tencent.mobileqq entry is
                    // appended, and later inserts at 0 or 1 keep it after both.
                    if (info.activityInfo.name.endsWith(".ShareImgUI")) {
                        weixinTargets.add(0, target);
                        sortIndex++;
                    } else if (sortIndex > 0) {
                        weixinTargets.add(1, target);
                    } else {
                        weixinTargets.add(0, target);
                    }
                    // Host labels come from string resources rather than the system label, keyed
                    // by activity name for getView.
                    int nameId = 0;
                    if (info.activityInfo.name.endsWith(".ShareImgUI")) {
                        nameId = R.string.wx_friend;
                    } else {
                        nameId = R.string.wx_circle;
                    }
                    if (nameId != 0) {
                        labelMap.put(info.activityInfo.name, context.getResources().getString(nameId));
                    }
                } else if (info != null && "com.tencent.mobileqq".equals(info.activityInfo.packageName)
                        && info.activityInfo.name != null
                        && info.activityInfo.name.endsWith(".JumpActivity")) {
                    if (!isReadEncourage) {//非阅读激励需求会走这一条
                        new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                        ShareTarget target = new ShareTarget(info, -1, info.activityInfo.loadLabel(getPackageManager()));
                        weixinTargets.add(target);
                        labelMap.put(info.activityInfo.name, context.getResources().getString(R.string.qq_friend));
                    }
                }
            }
            if (weixinTargets.size() > 0) {
                shareTargetss.add(weixinTargets);
            }
        }
        // appInfos is the allow list for per-user targets, which must match it on both package
        // name and uid. The first com.tencent.mm entry from the type 1 list is appended, so that
        // package is allowed even when the share list lacks it.
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(this).getShareAppList();//全部分享的app
        ArrayList<GaltenorAppInfo> shareInfos = InitialData.getInstance(context).getAppListByType(1);//分享q+所有分享的app

        //添加指定appInfo到列表中
        if (shareInfos != null) {
            for (int i = 0; i < shareInfos.size(); i++) {
                GaltenorAppInfo info = shareInfos.get(i);
                if ("com.tencent.mm".equals(info.getAppPackageName())) {
                    appInfos.add(info);
                    break;
                }
            }
        }

        int totalSpace = PlatSdk.getMaxSpaceNum(this);

        // Any one of four switches enables sharing into extra spaces. When on, apps from spaces 1
        // to totalSpace join the allow list; with totalSpace 3 that is spaces 1, 2 and 3.
        boolean shareToSpace = RequestEncoder.isSpaceShareOpen(context) || VvvM.isSpaceShareEnabled(context)
                || VvvM.isSpaceShareSupported(context) || RequestEncoder.isSpaceShareAllowed(context);

        if (shareToSpace) {
            for (int spaceId = 1; spaceId < totalSpace + 1; spaceId++) {
                List<GaltenorAppInfo> infos = InitialData.getInstance(this).getAppListByUid(-1, spaceId);
                appInfos.addAll(infos);
            }
        }
        // User 0 is always processed, ids above 0 only when space sharing is on. Each processed id
        // whose query returns a list adds one group, possibly empty.
        for (int userId : userIds) {
            if (!shareToSpace && userId > 0) continue;
            List<ResolveInfo> infos = PMW.getInstance().queryIntentActivities(this, userId, shareIntent);
            List<ShareTarget> panel2 = new ArrayList();//qq好友
            List<ResolveInfo> availableWXPackages = PMW.getInstance().queryIntentActivities(this, userId, wxShareIntent);
            List<ShareTarget> panel1 = new ArrayList();//微信好友
            if (infos != null) {
                Iterator<ResolveInfo> iterator = infos.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo info = iterator.next();
                    boolean next = false;
                    // A match needs the same package and userId == getUid(). next is reset to
                    // false at the end of every pass that does not break, so an entry survives
                    // only when it matches and is the com.tencent.mobileqq .JumpActivity while
                    // isReadEncourage is false.
                    for (GaltenorAppInfo info1 : appInfos) {
                        if (info1 != null) {
                            next = info.resolvePackageName.equals(info1.getAppPackageName())
                                    && userId == info1.getUid();//分享q+功能在这里判断
                            if (next && "com.tencent.mobileqq".equals(info.resolvePackageName)
                                    && info.activityInfo.name != null
                                    && info.activityInfo.name.
                                    endsWith(".JumpActivity")
                                    && !isReadEncourage) {
                                next = true;
                                break;
                            }
                        }
                        next = false;
                    }
                    if (!next) {
                        iterator.remove();
                        continue;
                    }
                    // Per-user labels come from PMW for that user; the target keeps its own copy,
                    // which getView shows for uid >= 0.
                    CharSequence label = PMW.getInstance().loadLabel(userId, info);
                    labelMap.put(info.activityInfo.name, label);
                    ShareTarget target = new ShareTarget(info, userId, label);
                    panel2.add(target);
                }
                if (availableWXPackages != null) {
                    iterator = availableWXPackages.iterator();
                    while (iterator.hasNext()) {
                        ResolveInfo info = iterator.next();
                        boolean next = false;
                        //判断分享的多空间列表中是否包含微信好友，不包含则移除
                        for (GaltenorAppInfo info1 : appInfos) {
                            if (info1 != null) {
                                // An entry survives only when package and uid match an allow-list
                                // entry and the activity is one of the two com.tencent.mm share
                                // screens; any later non-matching entry resets next, so the break
                                // on a match is what keeps it true.
                                next = info.resolvePackageName.equals(info1.getAppPackageName())
                                        && userId == info1.getUid();
                                if (next) {
                                    if (info.activityInfo.name.endsWith(".ShareImgUI")
                                            || info.activityInfo.name.endsWith(".ShareToTimeLineUI")) {
                                        next = true;
                                        break;
                                    } else {
                                        next = false;
                                    }
                                } else {
                                    next = false;
                                }
                            } else {
                                next = false;
                            }

                        }

                        if (!next) {
                            iterator.remove();
                            continue;
                        }
                        CharSequence label = PMW.getInstance().loadLabel(userId, info);
                        labelMap.put(info.activityInfo.name, label);
                        ShareTarget target = new ShareTarget(info, userId, PMW.getInstance().loadLabel(userId, info));
                        panel1.add(target);
                    }
                    new HashMap<>();
                    // Same ShareImgUI-then-timeline ordering as the host group, followed by the
                    // panel2 entries, giving one combined group for this user.
                    List<ShareTarget> weixinTargets = new ArrayList<>();
                    int sortIndex = 0;
                    for (ShareTarget info : panel1) {
                        if (info.resolveInfo.activityInfo != null) {
                            if (info.resolveInfo.activityInfo.name.endsWith(".ShareImgUI")) {
                                weixinTargets.add(0, info);
                                sortIndex++;
                            } else if (sortIndex > 0) {
                                weixinTargets.add(1, info);
                            } else {
                                weixinTargets.add(0, info);
                            }
                        }
                    }
                    for (ShareTarget info : panel2) {
                        if (info.resolveInfo.activityInfo != null) {
                            weixinTargets.add(info);
                        }
                    }
                    shareTargetss.add(weixinTargets);
                } else {
                    // Without a com.tencent.mm query result, the group holds only panel2.
                    shareTargetss.add(panel2);
                }
            }
        }
        //set adapter
        shareAdapter = new ShareAdapter(this, imageIntent, shareTargetss);
        // Outside read_encourage the adapter always appends the more entry, so a count of 0 can
        // only occur in read_encourage. A count of 1 there means one real target; outside it, only
        // the more entry, which opens the system chooser.
        if (shareAdapter.getCount() == 0) {
            Toast.makeText(this,
                    getResources().getString(R.string.not_support_share_type), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "finsih 01");
            finish();
            return;
        } else if (shareAdapter.getCount() == 1) {
            // The single item launches without the popup, on a worker thread like a tap. The
            // activity then finishes unless the read_encourage path is waiting for shareReceiver.
            ThreadUtil.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    shareAdapter.launchShareTarget(0);
                    if (!finishAfterShare) {
                        Log.d(TAG, "finsih 02");
                        finish();
                    }
                }
            });
            return;
        }
        // The popup is shown 100 ms later through handler message 1, not at once.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Prefers the server-provided share text. Otherwise it formats share_receive_coupon_text with
     * the app name, the share code and getShareUrl, using an empty string for a missing code.
     */
    private String buildClientShareText() {
        String shareText = ShareManager.getInstance().getShareText(context);
        LogUtil.debug(TAG, "checkShareClientText: " + shareText);
        if (TextUtils.isEmpty(shareText)) {
            String shareCode = ShareManager.getInstance().getShareCode(context);
            Log.d(TAG, "checkShareClientText: shareCode  " + shareCode);
            if (TextUtils.isEmpty(shareCode)) {
                shareCode = "";
            }

            shareText = String.format(context.getResources()
                            .getString(R.string.share_receive_coupon_text),
                    context.getResources().getString(com.qq.e.R.string.app_name),
                    shareCode, getShareUrl(context));
        }
        return shareText;
    }

    /**
     * Makes sure the share image exists under the resource path, attaches its content URI to
     * imageIntent as EXTRA_STREAM, then calls back. A cached file gives a synchronous callback
     * with true; otherwise Glide downloads the image and it is written to that path first. No
     * launch helper checks the success flag, so a failed download still launches, without this
     * image.
     */
    private void prepareShareImage(ShareImages.Callback callback) {
        final String savePath = VersionManager.getResPath(context, false);
        Log.d(TAG, "initImageUriForIntent: savePath = " + savePath);
        final String shareImageSavePath = savePath + "game_res/3rd/icon/share1.jpg";
        final File shareImageFile = new File(shareImageSavePath);
        boolean pass = shareImageFile.exists();
        Log.d(TAG, "initImageUriForIntent: savePath = " + shareImageSavePath +
                ", exists = " + pass);
        if (!pass) {
            // Parent directories are created before the download, so the write in onResourceReady
            // has a folder to go into.
            shareImageFile.getParentFile().mkdirs();
            String shareImageUrl = ShareImages.getShareImageUrl();
            Glide.with(context).asBitmap().load(shareImageUrl).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Log.d(TAG, "onLoadFailed: " + e.getMessage());
                    if (callback != null) {
                        callback.onHandle(false);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d(TAG, "onResourceReady: " + resource);
                    FileOutputStream outputStream = null;
                    // Each step has its own catch, so a failure in one still lets the next run; if
                    // the stream could not be opened, compress and close throw and are only
                    // printed. The URI is attached whenever the file exists afterwards.
                    try {
                        shareImageFile.createNewFile();
                        outputStream = new FileOutputStream(shareImageFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        resource.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (shareImageFile.exists()) {
                        Uri shareImageUri = GameUtil.getUriForFile(context, shareImageFile);
                        imageIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                    }
                    if (callback != null) {
                        callback.onHandle(true);
                    }
                    // Returning false lets Glide also deliver the result to its target as usual.
                    return false;
                }
            }).submit();
        } else {
            Uri shareImageUri = GameUtil.getUriForFile(context, shareImageFile);
            imageIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            if (callback != null) {
                callback.onHandle(true);
            }
        }
    }

    /**
     * Completes a read_encourage share once user info arrives in an .action.authover broadcast. It
     * appends rid, chid and subchid to shareTextBase, so base B and rid r give
     * B?rid=r&chid=…&subchid=…, plus &username=…&avatar=… when the userinfo JSON has a nickname.
     * Missing or unparsable JSON leaves both empty, and they are left out. The type is
     * FRIENDSCIRCLE when pendingActivityInfo ends in .ShareToTimeLineUI, else FRIENDS.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action:" + action);
            if (TextUtils.equals(action, context.getPackageName() + ".action.authover")) {
                String userInfo = intent.getStringExtra("userinfo");
                String nickname = "";
                String headImgUrl = "";
                if (!TextUtils.isEmpty(userInfo)) {
                    try {
                        JSONObject json = new JSONObject(userInfo);
                        nickname = json.optString("nickname");
                        headImgUrl =  json.optString("headimgurl");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                WXShare share = WXShare.getShare(SharePreferredActivity.this.context);
                // Without a share helper nothing is sent, and the activity is not finished here.
                if (share == null) {
                    return;
                }
                StringBuffer buf = new StringBuffer(shareTextBase);
                buf.append("?rid=" + AccountPrefsUtil.getInstance().getRid(SharePreferredActivity.this.context) + "&chid="
                        + DAI.getMainChannel(SharePreferredActivity.this.context) + "&subchid=" +
                        DAI.getSubChannel(SharePreferredActivity.this.context));
                if (!TextUtils.isEmpty(nickname)) {
                    buf.append("&username=" + nickname);
                    buf.append("&avatar=" + headImgUrl);
                }
                String content = buf.toString();
                Log.d(TAG, "onReceive: content:" + content);
                WXShare.ShareType shareType = WXShare.ShareType.FRIENDS;
                if (pendingActivityInfo != null && pendingActivityInfo.name != null &&
                        pendingActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
                    shareType = WXShare.ShareType.FRIENDSCIRCLE;
                }
                Context activityContext = SharePreferredActivity.this.context;
                Bitmap shareThumb = ResourceUtil.drawableToBitmap(activityContext.getResources().getDrawable(R.drawable.icon));
                share.shareWeb(activityContext, content, activityContext.getResources().getString(R.string.link_title),
                        activityContext.getResources().getString(R.string.link_description),
                        shareThumb, shareType);
                // finishAfterShare was set when user info was requested, so this is where that
                // path closes the page.
                if (finishAfterShare) {
                    Log.d(TAG, "finsih 07");
                    SharePreferredActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so the transparent status bar comes back after returning from
        // the share target.
        setStatusBarColor(context, R.color.transparent);
    }

    /**
     * One grid entry: the resolved activity, the user id it runs under (-1 for host activities and
     * for the more entry) and its label. icon starts null for real targets and is loaded once by
     * getView, then cached here.
     */
    private final class ShareTarget {
        ResolveInfo resolveInfo;
        int uid;
        CharSequence label;
        Drawable icon;

        ShareTarget(ResolveInfo resolveInfo, int uid, CharSequence label) {
            this.resolveInfo = resolveInfo;
            this.uid = uid;
            this.label = label;
        }
    }

    /**
     * Flattens the grouped targets into one list in group order and, outside read_encourage,
     * appends a more entry. The adapter position equals the index into items, which
     * launchShareTarget uses to pick a target; baseIntent is the imageIntent passed at
     * construction.
     */
    private final class ShareAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private List<ShareTarget> items;
        private final Intent baseIntent;
        public ShareAdapter(Context context, Intent intent, List<List<ShareTarget>> origItems) {
            this.baseIntent = intent;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            if (origItems != null) {
                items = new ArrayList<ShareTarget>();
                for (int i = 0, size = origItems.size(); i < size; i++) {
                    List<ShareTarget> shareTargets = origItems.get(i);

                    if (shareTargets != null) {
                        Iterator<ShareTarget> iterator = shareTargets.iterator();
                        while (iterator.hasNext()) {
                            ShareTarget target = iterator.next();
                            // With timelineOnly false every target is kept; when it is true, only
                            // per-user .ShareToTimeLineUI targets pass.
                            if (!timelineOnly || (target.uid > -1 && target.resolveInfo.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
                                items.add(target);
                            }
                        }
                    }
                }
            }

            // The more entry has uid -1 and an empty ActivityInfo with a null name, so it has no
            // component. It is always the last item, and launchShareTarget treats the last
            // position as the chooser.
            if (!isReadEncourage) {
                ResolveInfo resolve = new ResolveInfo();
                resolve.activityInfo = new ActivityInfo();
                ShareTarget target  = new ShareTarget(resolve, -1, "更多");
                target.label = context.getResources().getString(R.string.more);
                target.icon = context.getResources().getDrawable(R.drawable.pw3);
                if (!timelineOnly || !isReadEncourage) {
                    items.add(target);
                }
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup group) {
            context.getPackageName();
            boolean needUpdate = false;
            if (view != null) {
                ViewHolder cachedViewHolder = (ViewHolder) view.getTag();
                if (cachedViewHolder != null && cachedViewHolder.position != position) {
                    needUpdate = true;
                }
            }
            ViewHolder viewHolder = null;
            if (view == null || needUpdate) {
                view = inflater.inflate(itemLayoutRes, group, false);
                Versioning.setBackgroundDrawable(R.drawable.gz6, view, view.getContext());
                viewHolder = new ViewHolder();
                viewHolder.rootLayout = view.findViewById(R.id.share_root);
                viewHolder.frontMark = view.findViewById(R.id.share_item_front);
                viewHolder.frontMark.setImageDrawable(context.getResources().getDrawable(R.drawable.rd2));
                viewHolder.uidMark = view.findViewById(R.id.item_uid);
                viewHolder.appName = view.findViewById(R.id.share_item_app_name);
                viewHolder.appIcon = view.findViewById(R.id.share_item_app_icon);
                viewHolder.deleteMark = view.findViewById(R.id.share_delete_markView);
                viewHolder.shortcutMark = view.findViewById(R.id.share_shortcut_markView);
                viewHolder.notInstalledMark = view.findViewById(R.id.share_app_not_install);
                viewHolder.newIconMark = view.findViewById(R.id.share_app_new_icon);
                viewHolder.downloadMark = view.findViewById(R.id.share_app_download_icon);
                viewHolder.position = position;
                view.setTag(viewHolder);
            }
            if (viewHolder == null) {
                viewHolder = (ViewHolder) view.getTag();
            }
            final LinearLayout linearLayout = viewHolder.rootLayout;
            final TextView appNameView = viewHolder.appName;
            final ImageView appIcon = viewHolder.appIcon;
            final ImageView deleteMark = viewHolder.deleteMark;
            final ImageView shortcutMark = viewHolder.shortcutMark;


            linearLayout.setClickable(true);
            linearLayout.setLongClickable(true);
            // frontMark is shown only for per-user targets, those with uid >= 0.
            ShareTarget item = items.get(position);
            if (item.uid < 0) {
                viewHolder.frontMark.setVisibility(View.GONE);
            } else {
                viewHolder.frontMark.setVisibility(View.VISIBLE);
            }
            appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.in6));
            deleteMark.setImageDrawable(context.getResources().getDrawable(R.drawable.hn8));

            shortcutMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            shortcutMark.setImageDrawable(context.getResources().getDrawable(R.drawable.hn8));

            TextView appNameView2 = view.findViewById(R.id.share_item_app_name);
            ImageView appIcon2 = view.findViewById(R.id.share_item_app_icon);
            View rootView = view.findViewById(R.id.share_root);
            rootView.setClickable(true);
            rootView.setLongClickable(false);
            // Taps on the item go to the activity's onClick, which reads the ViewHolder tag to
            // find the position.
            rootView.setOnClickListener(SharePreferredActivity.this);
            appNameView2.setVisibility(View.VISIBLE);
            appIcon2.setVisibility(View.VISIBLE);
            appNameView2.setTextColor(context.getResources().getColor(R.color.app_text_color));
            // Per-user items show their own label. Host items use the labelMap entry for their
            // activity name when there is one, else their own label, which is how the more entry
            // shows its text.
            if (item.uid >= 0) {
                appNameView2.setText(item.label);
            } else {
                CharSequence label = labelMap.get(item.resolveInfo.activityInfo.name);
                if (label != null) {
                    appNameView2.setText(label);
                } else {
                    appNameView2.setText(item.label);
                }
            }
            // Icons are loaded once and cached on the target: host items through the system
            // package manager, per-user items through PMW for that uid.
            if (item.icon == null) {
                if (item.uid < 0) {
                    item.icon = item.resolveInfo.loadIcon(context.getPackageManager());
                } else {
                    item.icon = PMW.getInstance().loadIcon(item.uid, item.resolveInfo);
                }
            }

            Bitmap adjust = GameUtil.drawableToBitmap(item.icon);

            // For per-user items, when RequestEncoder.isUidMarkShown allows it, the badge drawn
            // from the icon shows uid + 1: user 0 is shown as 1 and user 2 as 3.
            if (!(item.uid < 0) && viewHolder.uidMark != null) {
                if (RequestEncoder.isUidMarkShown(context)) {

                    Bitmap adjust1 = GameUtil.createBadgeWhite(adjust, item.uid + 1, context);
                    Drawable d = new BitmapDrawable(adjust1);
                    if (Build.VERSION.SDK_INT >= 16) {
                        viewHolder.uidMark.setBackground(d);
                    } else {
                        viewHolder.uidMark.setBackgroundDrawable(d);
                    }
                    viewHolder.uidMark.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.uidMark.setVisibility(View.GONE);
                }
            } else if (viewHolder.uidMark != null) {
                viewHolder.uidMark.setVisibility(View.GONE);
            }

            Drawable drawable = new BitmapDrawable(adjust);
            // setBackground exists from API 16; older versions use the deprecated setter. The icon
            // is drawn as the background, and appIcon2, the same view id, has its image cleared so
            // only the background shows.
            if (Build.VERSION.SDK_INT >= 16) {
                appIcon.setBackground(drawable);
            } else {
                appIcon.setBackgroundDrawable(drawable);
            }
            appIcon2.setImageDrawable(null);

            return view;
        }

        /**
         * Starts the target at index i and records it in selectedTarget and selectedActivityInfo;
         * it is called from worker threads. The route depends on isReadEncourage, on whether the
         * target is host (uid < 0) or per-user, on whether its activity is a .ShareToTimeLineUI
         * screen and, outside read_encourage, on whether i is the last position (the more entry).
         */
        public void launchShareTarget(final int i) {
            Log.d(TAG, "launchIntent: " + i);
            int index = i;
            if (items == null) return;
            Intent intent = SharePreferredActivity.this.getIntent();
            String from = intent.getStringExtra("from");
            Log.d(TAG, "launchIntent: from = " + from);
            // For client_share, share_for 0 and 1 report a success event with id 72000 and type 4
            // or 8; any other value reports nothing.
            if (TextUtils.equals("client_share", from)) {
                int layer = getIntent().getIntExtra("share_for", -1);
                switch (layer) {
                    case 0://首页分享弹窗分享
                        EventReporter.getInstance().start().setName("首页分享弹窗成功分享的次数").
                                setId(72000).setType(4).build().send(context);
                        break;
                    case 1://付费成功后分享弹窗成功分享的次数
                        EventReporter.getInstance().start().setName("付费成功后分享弹窗成功分享的次数").
                                setId(72000).setType(8).build().send(context);
                        break;
                }
            }
            selectedTarget = items.get(index);//选取的pkg
            Intent targetIntent = new Intent(baseIntent);

            selectedActivityInfo = selectedTarget.resolveInfo.activityInfo;//选取的pkg对应的app的info
            Log.d(TAG, "launchIntent: ai = " + (selectedActivityInfo != null ? selectedActivityInfo.name : null));

            if (isReadEncourage) {
                // shareContent becomes shareTextBase with rid, chid and subchid appended. It is
                // kept in the field so a permission replay reuses it.
                StringBuffer buf = new StringBuffer(shareTextBase);
                buf.append("?rid=" + AccountPrefsUtil.getInstance().getRid(context) + "&chid="
                        + DAI.getMainChannel(context) + "&subchid=" +
                        DAI.getSubChannel(context));
                shareContent = buf.toString();
                Log.d(TAG, "launchIntent: content = " + shareContent);
                //微信好友
                if (selectedTarget.uid < 0) {
                    BasePay pay = PayType.getPayByType(context, 2);
                    WXShare share = WXShare.getShare(context);
                    // Without pay type 2 or a share helper, the timeline screen gets a QR image
                    // built from the link, and any other screen gets link_title followed by the
                    // link as plain text.
                    if (pay == null || share == null) {
                        if (selectedActivityInfo != null && selectedActivityInfo.name != null
                                && selectedActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
                            if (checkSdPermission(1)) return;
                            launchWithContent(selectedActivityInfo, shareContent);
                        } else {
                            String shareText = context.getResources().getString(R.string.link_title) + shareContent;
                            textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            textIntent.setComponent(new ComponentName(selectedActivityInfo.applicationInfo.packageName,
                                    selectedActivityInfo.name));
                            context.startActivity(textIntent);
                        }
                        return;
                    }

                    GameUtil util = GameUtil.getInstance();
                    // The version string must be numeric, or Integer.parseInt throws
                    // NumberFormatException out of this method. Above 8 the share waits for user
                    // info: pendingActivityInfo and finishAfterShare are set, and shareReceiver
                    // sends and finishes. At 8 or below the web share is sent right away.
                    int wxJarVersion = Integer.parseInt(util.getCurrentVersion(context, "wx"));
                    Log.d(TAG, "launchIntent: wxjarVersion:" + wxJarVersion);
                    if (wxJarVersion > 8) {
                        pendingActivityInfo = selectedActivityInfo;
                        share.getUserInfo(context);
                        finishAfterShare = true;
                    } else {
                        WXShare.ShareType shareType = WXShare.ShareType.FRIENDS;
                        if (selectedActivityInfo != null && selectedActivityInfo.name != null &&
                                selectedActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
                            shareType = WXShare.ShareType.FRIENDSCIRCLE;
                        }
                        Bitmap shareThumb = ResourceUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon));
                        share.shareWeb(context, shareContent, context.getResources().getString(R.string.link_title),
                                context.getResources().getString(R.string.link_description),
                                shareThumb,
                                shareType);
                    }
                } else if (selectedTarget.uid >= 0) {
                    //微信分空间分享时
                    if (selectedActivityInfo != null && selectedActivityInfo.name != null &&
                            selectedActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
                        // Per-user timeline targets in read_encourage get a QR image of the link,
                        // started in that user's space by launchWithText.
                        if (checkSdPermission(2)) return;
                        launchWithText(selectedTarget, selectedActivityInfo, shareContent);
                    } else {
                        // Other per-user screens get link_title followed by the link as
                        // EXTRA_TEXT, started in the target's user space through PMW.
                        shareContent = context.getResources().getString(R.string.link_title) + shareContent;
                        textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        textIntent.setComponent(new ComponentName(selectedActivityInfo.applicationInfo.packageName,
                                selectedActivityInfo.name));
                        if (Build.VERSION.SDK_INT >= 14) {
                            try {
                                // setAllowFds is looked up by reflection and called with false
                                // before the launch; a failed lookup or call is only printed, and
                                // the launch continues.
                                Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                                method.invoke(textIntent, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        PMW.getInstance().startActivity(selectedTarget.uid, textIntent);
                        ToastUtil.showToast(context, context.getResources().getString(R.string.starting_please));
                    }
                }
            } else {
                // Only non-last positions name a component; the last position is the more entry,
                // whose ActivityInfo is empty.
                if (index < items.size() - 1) {
                    targetIntent.setComponent(new ComponentName(selectedActivityInfo.applicationInfo.packageName,
                            selectedActivityInfo.name));
                }
                if (DEBUG) {
                    Log.d(TAG, "new intent: " + targetIntent);
                }

                if (selectedTarget.uid < 0) {
                    if (index < items.size() - 1) {
                        if (selectedActivityInfo != null && selectedActivityInfo.name != null
                                && "com.tencent.mm".equals(selectedActivityInfo.packageName)) {
                            PayType.getPayByType(context, 2);
                        }
                        // Host timeline targets get the downloaded share image. Other named host
                        // targets get the text intent, and an entry without a name gets the image
                        // intent as built.
                        if (selectedActivityInfo != null && selectedActivityInfo.name != null &&
                                selectedActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
                            if (checkSdPermission(3)) return;
                            launchActivityDirect(selectedActivityInfo);
                        } else if (selectedActivityInfo != null && selectedActivityInfo.name != null) {
                            textIntent.setComponent(new ComponentName(selectedActivityInfo.applicationInfo.packageName,
                                    selectedActivityInfo.name));
                            context.startActivity(textIntent);
                        } else {
                            context.startActivity(targetIntent);
                        }
                        ToastUtil.showToast(context,
                                context.getResources().getString(R.string.starting_please));
                    } else {
                        // The more entry opens the system chooser over the plain text intent, with
                        // the component cleared so every text receiver is offered; an exception
                        // from the start is swallowed.
                        String title = context.getResources().getString(R.string.ic_share);
                        textIntent.setComponent(null);
                        try {
                            context.startActivity(Intent.createChooser(textIntent, title));
                        } catch (Exception e) {
                        }
                    }
                } else if (selectedTarget.uid >= 0) {
                    // Per-user timeline targets get the share image in their space through
                    // launchTargetActivity; other screens get the text intent through PMW.
                    if (selectedActivityInfo != null && selectedActivityInfo.name != null &&
                            selectedActivityInfo.name.endsWith(".ShareToTimeLineUI")) {
                        if (checkSdPermission(4)) return;
                        launchTargetActivity(selectedTarget, selectedActivityInfo);
                    } else {
                        textIntent.setComponent(new ComponentName(selectedActivityInfo.applicationInfo.packageName,
                                selectedActivityInfo.name));
                        if (Build.VERSION.SDK_INT >= 14) {
                            try {
                                Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                                method.invoke(textIntent, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        PMW.getInstance().startActivity(selectedTarget.uid, textIntent);
                        ToastUtil.showToast(context, context.getResources().getString(R.string.starting_please));
                    }
                }
            }
        }
    }

    //准备好分享图片后在分身空间中启动目标页
    private void launchTargetActivity(final ShareTarget finalTarget, final ActivityInfo finalAi) {
        Log.d(TAG, "requestFour: ");
        // Waits for prepareShareImage, then starts imageIntent in the target's user space through
        // PMW and finishes. The success flag is not checked, and startResult is only logged.
        prepareShareImage(new ShareImages.Callback() {
            @Override
            public void onHandle(boolean success) {
                imageIntent.setComponent(new ComponentName(finalAi.applicationInfo.packageName, finalAi.name));
                if (Build.VERSION.SDK_INT >= 14) {
                    try {
                        Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                        method.invoke(imageIntent, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int startResult = PMW.getInstance().startActivity(finalTarget.uid, imageIntent);
                ToastUtil.showToast(context, context.getResources().getString(R.string.starting_please));
                LogUtil.debug(TAG, "onHandle: " + startResult);
                finish();
            }
        });
    }

    /**
     * Host version of launchTargetActivity: after the image step, imageIntent is aimed at the
     * chosen activity and started with the normal context, then the page finishes.
     */
    private void launchActivityDirect(final ActivityInfo finalAi) {
        Log.d(TAG, "requestThree: ");
        prepareShareImage(new ShareImages.Callback() {
            @Override
            public void onHandle(boolean success) {
                imageIntent.setComponent(new ComponentName(finalAi.applicationInfo.packageName, finalAi.name));
                context.startActivity(imageIntent);
                finish();
            }
        });
    }

    /**
     * Builds a QR image of finalContent over the background from ShareImages.getQrBackgroundUrl,
     * with the app icon, into read_encourage.jpg, then starts imageIntent in the target's user
     * space. The launch happens even when QR creation fails, with whatever EXTRA_STREAM
     * imageIntent already holds; a failed background download launches nothing.
     */
    private void launchWithText(final ShareTarget finalTarget, final ActivityInfo finalAi, final String finalContent) {
        Log.d(TAG, "requestTwo: ");
        prepareShareImage((ShareImages.Callback) (success) -> {
            PMW.getInstance();
            String shareImagePath = VersionManager.getInstance().getResourcePath() + "game_res/3rd/icon/read_encourage.jpg";
            Bitmap bitmap = ResourceUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon));
            Glide.with(context).asBitmap().load(ShareImages.getQrBackgroundUrl()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Log.d(TAG, "onLoadFailed: " + e.getMessage());
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d(TAG, "onResourceReady: " + resource);
                    boolean result = QrCodeUtil.createQrImage(finalContent, 300, 300, resource, 50, 70, bitmap, shareImagePath);
                    if (result) {
                        File shareImageFile = new File(shareImagePath);
                        if (shareImageFile.exists()) {
                            Uri shareImageUri = GameUtil.getUriForFile(context, shareImageFile);
                            imageIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                        }
                    }
                    imageIntent.setComponent(new ComponentName(finalAi.applicationInfo.packageName, finalAi.name));
                    if (Build.VERSION.SDK_INT >= 14) {
                        try {
                            Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                            method.invoke(imageIntent, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    PMW.getInstance().startActivity(finalTarget.uid, imageIntent);
                    ToastUtil.showToast(context, context.getResources().getString(R.string.starting_please));
                    return false;
                }
            }).submit();
            // finish() runs right after the download is submitted, not in onResourceReady, so the
            // launch happens after the page has begun finishing.
            finish();
        });
    }

    /**
     * Host version of launchWithText for read_encourage timeline shares. Here imageIntent is
     * started only when createQrImage reports success, so a failed QR build or download launches
     * nothing.
     */
    private void launchWithContent(final ActivityInfo finalAi, final String finalContent) {
        Log.d(TAG, "requestOne: " + finalContent);
        prepareShareImage((ShareImages.Callback) (success) -> {
            String path = VersionManager.getInstance().getResourcePath();
            String shareImagePath = path + "game_res/3rd/icon/read_encourage.jpg";
            Bitmap bitmap = ResourceUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon));
            // One-element holder for the downloaded background; it is written and read only inside
            // onResourceReady.
            Bitmap[] bitmap2 = new Bitmap[]{null};
            Glide.with(context).asBitmap().load(ShareImages.getQrBackgroundUrl()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Log.d(TAG, "onLoadFailed: " + e.getMessage());
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d(TAG, "onResourceReady: " + resource);
                    bitmap2[0] = resource;
                    boolean result = QrCodeUtil.createQrImage(finalContent, 300, 300, bitmap2[0], 50, 70, bitmap, shareImagePath);
                    if (result) {
                        File shareImageFile = new File(shareImagePath);
                        if (shareImageFile.exists()) {
                            Uri shareImageUri = GameUtil.getUriForFile(context, shareImageFile);
                            imageIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                        }
                        imageIntent.setComponent(new ComponentName(finalAi.applicationInfo.packageName, finalAi.name));
                        context.startActivity(imageIntent);
                    }
                    return false;
                }
            }).submit();
            finish();
        });
    }

    /**
     * Stops a second exit animation from starting while one runs; onAnimationEnd clears it.
     */
    private boolean popupDismissing = false;

    /**
     * Returns true only when it started the exit animation; the popup is dismissed when the
     * animation ends, which fires its dismiss listener. Returns false when already dismissing,
     * when no popup is showing or when the activity is finishing, so callers fall back to their
     * own close.
     */
    private boolean dismissPopupAnimated() {
        if (popupDismissing) return false;
        if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
            popupDismissing = true;
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
                        popupWindow.dismiss();
                    }
                    // Cleared even when the popup was already gone, so the next show and dismiss
                    // start fresh.
                    popupWindow = null;
                    popupDismissing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            popupView.startAnimation(anim);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first back press animates the popup away; the default back handling runs only when
        // there is nothing to animate.
        if (dismissPopupAnimated()) return;
        super.onBackPressed();
    }

    public static final String DEFAULT_SHARE_URL = CommonData.multiOpenServerHostUrlSsl;


    /**
     * Uses the share_url string resource and falls back to DEFAULT_SHARE_URL when it is empty.
     */
    public static String getShareUrl(Context context) {
        String shareUrl = context.getResources().getString(R.string.share_url);
        Log.d(TAG, "getShareUrl: " + shareUrl);
        if (TextUtils.isEmpty(shareUrl)) return DEFAULT_SHARE_URL;
        return shareUrl;
    }

    /**
     * Read by the ShareAdapter constructor; when true, only per-user timeline targets are kept.
     */
    boolean timelineOnly = false; //是否只显示微信朋友圈


    /**
     * Cached child views of one grid cell, plus the position they were built for; getView
     * re-inflates when a recycled holder's position differs.
     */
    private class ViewHolder {
        int position;
        LinearLayout rootLayout;
        ImageView frontMark;
        TextView appName;
        ImageView appIcon;
        ImageView deleteMark;
        ImageView shortcutMark;
        ImageView notInstalledMark;
        ImageView newIconMark;
        ImageView downloadMark;
        ImageView uidMark;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Pending show messages are dropped, so showSharePopup does not run after destroy.
        handler.removeMessages(1);
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            // shareReceiver is a non-null field, so unregisterReceiver always runs. When the
            // receiver was never registered (any from other than read_encourage) it throws
            // IllegalArgumentException, which the empty catch swallows; the popup dismissal comes
            // first in the same try, so it is not skipped.
            if (shareReceiver != null) {
                context.unregisterReceiver(shareReceiver);//反注册广播
            }
        } catch (Exception e) {

        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so any first touch-down that reaches the activity
        // starts the animated dismiss.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            dismissPopupAnimated();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds the popup around the grid with shareAdapter, shows it at the bottom anchored to
     * share_center_main_top and plays the enter animation. Its dismiss listener finishes the
     * activity unless a permission answer is pending, the activity is already finishing or the
     * read_encourage share is waiting for shareReceiver.
     */
    private void showSharePopup() {
        popupView = LayoutInflater.from(SharePreferredActivity.this).inflate(R.layout.hv5, null, false);
        popupView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // measure(0, 0) passes UNSPECIFIED specs, so the view takes its natural size before the
        // window is built.
        popupView.measure(0, 0);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView titleView = popupView.findViewById(R.id.share_center_title);
        titleView.setText(getResources().getString(R.string.ic_share));
        gridView = popupView.findViewById(R.id.gv_share_center);
        gridView.setAdapter(shareAdapter);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Not focusable and not outside-touchable, so touches outside the popup reach the
        // activity, whose onTouchEvent starts the dismiss.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "onDismiss");
                if (permissionPending) return;
                if (!isFinishing() && !finishAfterShare) {
                    Log.d(TAG, "finsih 03");
                    finish();
                }
            }
        });
        if (popupWindow != null && !popupWindow.isShowing()) {
            findViewById(R.id.share_center_root);
            // showAtLocation can throw when the anchor's window is not ready yet. The catch
            // reposts message 1 for another try in 200 ms, and each try builds a new popup.
            try {
                popupWindow.showAtLocation((View) findViewById(R.id.share_center_main_top),
                        Gravity.BOTTOM, 0, 0);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in);
                popupView.startAnimation(anim);
            } catch (Exception e) {
                //执行过慢跑异常，延迟再用
                handler.sendEmptyMessageDelayed(1, 200);
            }
        }
    }

    /**
     * Grid cell tap: the launch runs on a worker thread, then on the main thread the popup is
     * animated away. When there is no popup to animate and no share is waiting for shareReceiver,
     * the page finishes directly; a null tag launches nothing but still closes.
     */
    @Override
    public void onClick(final View view) {
        ThreadUtil.runOnSubThread(
                new Runnable() {//点击某一项时
                    @Override
                    public void run() {
                        ViewHolder viewHolder = (ViewHolder) view.getTag();
                        if (viewHolder != null)
                            shareAdapter.launchShareTarget(viewHolder.position);
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!dismissPopupAnimated() &&
                                        !finishAfterShare) { // 不直接dimiss掉，会有动画，但在延迟在finish掉
                                    Log.d(TAG, "finsih 04");
                                    finish();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Dialog choice: which is used directly as the adapter position, and the page finishes after
     * the launch unless the read_encourage share is waiting.
     */
    @Override
    public void onClick(DialogInterface dialog, final int which) {
        ThreadUtil.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                shareAdapter.launchShareTarget(which);
                if (!finishAfterShare) {
                    Log.d(TAG, "finsih 05");
                    finish();
                }
            }
        });
    }

    /**
     * Any cancel closes the share page at once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {//取消分享
        Log.d(TAG, "finsih 06");
        finish();
    }

    @Override
    public String getPageTitle() {
        return "Banner分享";
    }
}

/*
 * Backs a grid of square cells, each one third of the screen wide, built from several segments in
 * a fixed order: an optional leading private-entry cell, the user's added apps (mAppList),
 * recommended games (recommNum), offline ad entries (offLineData), then optional luck, plus and
 * share cells. addList filters and deduplicates the incoming app list against game details from
 * VersionManager, and getCount and getItemViewType work out the segment boundaries in that same
 * order. getView then hands each cell to a per-segment binder that attaches its click handlers. A
 * click on an added app passes a lock-list check and then StartupManager; a click on a
 * recommendation runs addApp on a worker thread, which reports back through mHandler with
 * ANIM_CALLBACK to drive IconAnimation. isDeleState is shared by all cell types: long clicks turn
 * it on, and plain clicks or the delete-complete broadcast registered in reInit turn it off.
 */
package com.galtenor.kxqp.platforms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.dualaid.GameUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.ContextUtil;
import com.galtenor.kxqp.GameDetail;
import com.galtenor.kxqp.GlobalState;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.ui.DeleteStateListener;
import com.galtenor.kxqp.ui.IconAnimation;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.DataFileConfig;
import com.galtenor.kxqp.util.DimenUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.StringUtil;
import com.welrilio.wfx.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter over ShortcutBaseAdapter; it overrides addList and uninstallApp and supplies its
 * own view types and bind logic for each segment.
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    /**
     * Message codes handled by mHandler. ANIM_CALLBACK, REMOVE_OFFLINE_VIEW,
     * MSG_OFFLINE_AD_INSTALL and MSG_STOP_OFFLINE_ANIM are declared elsewhere in the class but
     * share the same what space, so every code must stay distinct.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_CANCEL_UPLOAD_DIALOG = 1;
    public final static String TAG = "AppShortcutGridAdapter";
    private static final int REMOVE_ALL_VIEW = 2;
    private static final int MSG_START_LAST_APP = 5;
    private static final int MSG_STOP_LAUNCHING_ANIM = 6;
    private static final int MSG_DELAY_START = 7;
    private static final int MSG_DELAY_ADD = 8;
  /**
   * ACTION_DLOADCOMP and DELE_ACTION are suffixes that get the host package name prepended to form
   * broadcast actions; the remaining strings are plain key names.
   */
  public static final String ACTION_DLOADCOMP = ".action.downloadcomp";
  public static final String CANCEL_DOWNLOADING = "canceldownloading";
  public static final String DELE_ACTION = ".action.dele";
  public static final String ICONURL = "iconurl";
  public static final String GAMENAME = "gamename";
  public static final String URL = "urlpath";
  public static final String SAVEPATH = "savePath";
  public static final String FORCEUPDATE = "forceUpdate";
  public static final String GAMEID = "gameid";
  public static final String PATCH = "patch";
  public static final String OMD5 = "omd5";
  public static final String DMD5 = "dmd5";
  public static final String NMD5 = "nmd5";
  public static final String VERSION = "version";
  public static final String NOTIFYMSG = "notifymsg";
  public static final String NOTIFYTITLE = "notifytitle";
  public static final String GAMELIB = "gamelib";
  public static final String AUTODL = "autodl";
  public static final String GETTIME = "gettime";
  public static final String FLAG = "flag";
  public static final String LEVEL = "level";
  public static final String TYPE_AD_AWARD = "10";

    private static final int MSG_OFFLINE_AD_INSTALL = 20;

    private static final int REMOVE_OFFLINE_VIEW = 22;

    private static final int MSG_STOP_OFFLINE_ANIM = 66;

    /**
     * showAdToastDialog shows the download-confirm text when given this type, and the no-wifi
     * ad-download text for any other type.
     */
    private static final int DIALOG_TYPE_DOWNLOAD_CONFIRM = 1;

    /**
     * Static so that any addApp worker, from whatever instance, releases a lock still held by an
     * earlier worker before it acquires a new one.
     */
    private static PowerManager.WakeLock mWakeLock;


    /**
     * Exposes the animation helper that was built for the current context; reInit replaces it.
     */
    public IconAnimation getIconAnimation() {
        return iconAnimation;
    }

    ;

    public boolean onPause() {
        return false;
    }

    public void onStart() {
    }

    /**
     * Clears any launching or add animation state left from before the host paused; it always
     * reports false.
     */
    public boolean onResume() {

        iconAnimation.reset();
        return false;
    }

    public void onStop() {
    }

  public static final int LIST_TYPE_DOWNLOADED = 0;//安装过的列表


    public String mStartPath;

    /**
     * Static, so every instance shares one popup; the constructor and reInit reset it to null, and
     * dismissPopWindow dismisses it and clears it.
     */
    public static PopupWindow mPopupWindow = null;

    /**
     * spLock ("lock_app") holds the comma-separated package list that onClickCallback checks;
     * spSetDele ("deleRomm") collects, under "delepak", the colon-joined packages removed from the
     * recommendations.
     */
    private SharedPreferences spLock;
    private SharedPreferences spSetDele;


    private String packageName;

    /**
     * Rebinds the adapter to a context: a fresh IconAnimation, fresh preference handles, the
     * delete-complete receiver registered on that context, and a new StartupManager. It must run
     * before any cell is clicked, because the click paths read spLock, spSetDele, spOffLineAd and
     * mStartupManager. Each call registers the receiver on the given context.
     */
    public void reInit(Context context) {
        mContext = context;
        iconAnimation = new IconAnimation(context, this);
        spLock = mContext.getSharedPreferences("lock_app", 0);
        spSetDele = context.getSharedPreferences("deleRomm", 0);
        spOffLineAd = context.getSharedPreferences("offLineClick", 0);

        // 注册删除完毕广播接收器
        IntentFilter dfilter = new IntentFilter();
      // The action is the host package name plus ".action.dele", so a sender has to build the same
      // prefixed string for the receiver to match.
      dfilter.addAction(mContext.getPackageName() + DELE_ACTION);
        context.registerReceiver(receiver, dfilter);

        mPopupWindow = null;
        mStartupManager = new StartupManager(mContext);
    }
    private IconAnimation iconAnimation;

    /**
     * Time of the last redraw triggered by setDownloadProgress, used to throttle progress redraws
     * to one per second.
     */
    private long updateTime;
    /**
     * Set by onDestroy; the addApp worker reads it to decide whether ANIM_CALLBACK should ask for
     * a recommendation refresh.
     */
    private boolean mDestroyed = false;

  /**
   * Handles the delete-complete broadcast by leaving delete mode, telling the host if it listens
   * for delete-state changes, and redrawing so the shake and delete badges go away.
   */
  public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 删除完毕动作处理

        if ((mContext.getPackageName() + DELE_ACTION).equals(intent.getAction())) {
                isDeleState = false;
            if (mContext instanceof DeleteStateListener) {
                    ((DeleteStateListener) mContext).onDeleteStateChanged(false);
                }
                notifyDataSetChanged();
            }

        }

    };


    /**
     * Sets delete mode directly and redraws; unlike the long-click and broadcast paths, it does
     * not notify a DeleteStateListener.
     */
    public void setIsDelete(boolean isDelete) {
        isDeleState = isDelete;
        notifyDataSetChanged();
    }


    /**
     * Clears the static recommNum, which every instance shares, and the app list, then drops the
     * context. After this, startApp and the handler branches that check mContext skip their work.
     */
    public void onDestroy() {
        mDestroyed = true;
        if (recommNum != null) {
            recommNum.clear();
        }
        if (mAppList != null) {
            mAppList.clear();
        }

        iconAnimation.reset();
        mContext = null;

    }

    /**
     * Empties the app list and redraws; the other segments are left as they are.
     */
    public void clear() {
        if (mAppList != null) {
            mAppList.clear();
            notifyDataSetChanged();
        }
    }

    protected Context mContext;

    public static String sInstallPackageName;

    
    /**
     * Captured when an offline ad is clicked and read later by the REMOVE_OFFLINE_VIEW message to
     * decide whether to launch the saved intent.
     */
    private GaltenorAppInfo offLineAppInfo;
    private Intent offLineIntent;
    private int offLineDstatus;
    /**
     * Static guard so that only one addApp worker runs at a time across all instances. It is set
     * before the thread starts and cleared at the end of run, and calls made meanwhile are dropped
     * rather than queued.
     */
    private static boolean mAdding = false;

    /**
     * Passed to StartupManager just before each launch, so it can be changed between launches.
     */
    public boolean isPrivate = false;
    private StartupManager mStartupManager;

    /**
     * The screen size string is "width,height"; only the width is kept, and every cell is
     * screenWidth / 3 square. For example, "1080,1920" gives 1080 and 360-pixel cells. reInit then
     * builds the context-bound helpers.
     */
    public AppShortcutGridAdapter(Context context) {
        mContext = context;

        iconAnimation = new IconAnimation(context, this);

        packageName = mContext.getPackageName();

        mPopupWindow = null;

        screenWidth = Integer.parseInt(DimenUtil.getScreenSize(mContext).split(",")[0]);
        reInit(mContext);
    }

  /**
   * Component-config state kept for the whole process: -1 not yet checked, 0 none, 1 the assets
   * folder extract/3rd/config has at least one entry. addList computes it once and
   * deletabaleItemCount reads it.
   */
  public static int mInApk = -1;

    // adapter中的数据
    private List mAppList = new ArrayList();

    /**
     * Package name to GameDetail for entries with cid 0 or 1, excluding type 4; addList rebuilds
     * it on every call and then uses it to decide which apps appear.
     */
    private Map<String, GameDetail> mGameDetailMap = new HashMap<String, GameDetail>();

    
    /**
     * Static recommendation entries shared by all instances; they count toward the grid only while
     * needRecomm is true.
     */
    public static List<GameDetail> recommNum;

    /**
     * Segment switches read by getCount and getItemViewType. needAddPriv adds one cell at position
     * 0 and shifts every later segment by one; needTryLuck, needAddPlus and needAddShare each add
     * one cell after the ads.
     */
    public boolean needAddPriv = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false; 
    public boolean needAdv = true;
    public boolean needBdAd = false;

    public int splashPostion = 2;
    public final boolean DEBUG = false;

    // 定义标志是否处于删除状态
    public boolean isDeleState = false;

    // 是否正在安装最后一个使用项
    public boolean mInstallingLastUseItem = false;

    // 屏幕宽度
    private int screenWidth;

    /**
     * Rebuilds the app segment. Incoming entries are kept when their package has a qualifying game
     * detail, or when their appType is -1. Of entries that share both package and gameType, only
     * the first is kept. For example, [A(type 1), A(type 1), B] with only A known gives [A].
     */
    @Override
    public void addList(List<GaltenorAppInfo> list) {
        boolean isnull = false;
        if (list == null || list.isEmpty()) {
            isnull = true;
        }
        // Both collections are cleared before anything else, so a null or empty list leaves the
        // app segment empty.
        mGameDetailMap.clear();
        mAppList.clear();

        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(mContext);
        List<GameDetail> allGameDetailAboutMarket = versionManager
                .getGameDetails(false);

        for (GameDetail gameDetail : allGameDetailAboutMarket) {
            Log.d(TAG, "addList()" + gameDetail.name + "  CID = " + gameDetail.cid );
            // Only cid 0 or 1 qualifies and type 4 is skipped; when two details share a package
            // name, the later one overwrites the earlier one.
            if (gameDetail.cid == 0 || gameDetail.cid == 1) {
                if (gameDetail.type == 4) {
                    continue;
                }
                mGameDetailMap.put(gameDetail.packageName, gameDetail);
            }
        }

        // 只生成直接有提供下载url的游戏快捷图标或非游戏在alreadyOpen表中

        if (!isnull) {

            // Linear scan of the entries already accepted, which makes the duplicate check
            // quadratic in the list size.
            for (GaltenorAppInfo appOrGame : list) {
                boolean exist = false;
                for (GaltenorAppInfo info : (List<GaltenorAppInfo>) mAppList) {
                    if (info.getAppPackageName().equals(appOrGame.getAppPackageName()) && info
                            .getGameType().equals(
                                    appOrGame.getGameType())) {

                        exist = true;

                    }
                }

                // appType -1 lets an entry in even when VersionManager knows nothing about its
                // package.
                if ((mGameDetailMap.containsKey(appOrGame
                        .getAppPackageName()) || appOrGame.appType == -1)
                        && !exist) {
                    mAppList.add(appOrGame);
                }
            }
        }
        // 判断是否有组件配置
        if (mInApk < 0) {
            mInApk = 0;
            // Any failure while listing the assets leaves mInApk at 0, meaning no component
            // config.
            try {
                String[] extarctFileNames = ContextUtil.getResContext(mContext).getAssets().list("extract/3rd/config");
                if (extarctFileNames.length > 0) {
                    mInApk = 1;
                }
            } catch (Exception e) {
            }
        }
        // While the ad animation runs the data changes but the grid is not redrawn; the new list
        // shows up at the next notifyDataSetChanged.
        if(!GlobalState.isAdvAnimating){
            notifyDataSetChanged();
        }

    }

  private void updateData() {
        notifyDataSetChanged();
    }

  public static boolean isClicked = false;

  /**
   * The no-argument Handler binds to the looper of the thread that builds the adapter. Delayed UI
   * steps run through it, and so does the result that the addApp worker posts.
   */
  private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Once the offline overlay is removed, the saved launch intent fires only if the
                // app's download status was 5 or the entry is not marked force-update.
                case REMOVE_OFFLINE_VIEW: {
                    iconAnimation.removeOfflineView();
                    if (offLineIntent != null && offLineAppInfo != null && (
                            (offLineDstatus == 5)
                                    || !offLineAppInfo.getForceUpdate())) {
                        mContext.startActivity(offLineIntent);
                    }

                }
                break;
                case MSG_CANCEL_UPLOAD_DIALOG:
                    cancelUploadProgress();
                    break;
                // Assumes mContext is an Activity; it finishes the host screen.
                case MSG_FINISH:
                    Activity activity = (Activity) mContext;
                    if (mContext != null) {
                        activity.finish();
                    }
                    break;
                // Sent by setInstallingLastUseItem when installing the last app ends while its
                // launching animation still runs. Precondition: mAppList holds at least one entry.
                case MSG_START_LAST_APP:
                    int lastPosition = mAppList.size() - 1;
                    GaltenorAppInfo last = (GaltenorAppInfo) mAppList.get(lastPosition);
                    if (last != null) {
                        startApp(last);
                    }
                    break;
        case MSG_STOP_OFFLINE_ANIM:
          iconAnimation.stopOfflineAnimation(mContext);
          break;
                case MSG_STOP_LAUNCHING_ANIM:
                    iconAnimation.setLaunching(false);
                    iconAnimation.reset();
                    break;
    // Result of addApp. arg1 0 means success (launching state 1), anything else means failure
    // (state -1). arg2 1 additionally broadcasts a refresh that includes the recommendations.
    // Either way the result animation is shown.
    case ANIM_CALLBACK:
                    iconAnimation.stopAddAnimation();
                    if (msg.arg1 == 0) {
            iconAnimation.setLaunchingState(1);
                        if (msg.arg2 == 1 && mContext != null) {
                            Intent i = new Intent(mContext.getPackageName() + VersionManager.ACTION_REFRESH_SUFFIX);
                            i.putExtra("type", VersionManager.TYPE_REFRESH);
                            i.putExtra("refreshRecomm", true);
                            mContext.sendBroadcast(i);
                        }
                    } else {
            iconAnimation.setLaunchingState(-1);
                    }
                    iconAnimation.showLaunchingResult();
                    break;
    // Launches every offline ad entry whose adt is "0", in list order.
    case MSG_OFFLINE_AD_INSTALL:
                    Log.e(TAG, "开始离线广告");
                    if (offLineData != null && offLineData.size() > 0) {
                        for (int i = 0; i < offLineData.size(); i++) {
                            if (!StringUtil.isEmpty(offLineData.get(i).getAdt())) {

                                if ("0".equals(offLineData.get(i).getAdt())) {
                                    startApp(offLineData.get(i));
                                }
                            }
                        }
                    }
                    break;
                // Retry path for addApp. It first deletes the data file named by DataFileConfig in
                // the app's data directory, then adds the package with the readiness check turned
                // off, so the retry cannot queue itself again.
                case MSG_DELAY_ADD:
                    try {
                        File file = new File(mContext.getApplicationInfo().dataDir + File.separator + DataFileConfig.getInstance().getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                    String pkgName = (String) msg.obj;
                    if(pkgName != null && pkgName.length() > 0) {
                        addApp(pkgName, mContext, false);
                    }
                    break;
            }
        }

    };


    /**
     * View references for an added-app cell, built once and kept in the view tag so that a
     * recycled view skips findViewById.
     */
    private class UseHolder {
        // 根布局
        RelativeLayout root;
        // 图标
        ImageView icon;
        // 删除标志
        ImageView deleteIcon;
        // 编辑标志
        ImageView editIcon;
        // app名称
        TextView name;
        ImageView front;
        // 提示点
        ImageView hintPoint;
    }

    ;

    /**
     * View references for the generic cell used by the share type and the other fallback types.
     */
    private class AppHolder {

        // 根布局
        LinearLayout root;
        // 图标
        ImageView icon;
        // app名称
        TextView name;
    }

    /**
     * View references for a recommendation cell; deleteIcon and front are the badges toggled by
     * delete mode.
     */
    private class RecommHolder {

        // 根布局
        LinearLayout root;
        // 删除标志
        ImageView deleteIcon;
        // 图标
        ImageView icon;
        // 提示点
        ImageView hintPoint;
        // app名称
        TextView name;
        ImageView front;
    }

    ;

    /**
     * View references for an offline ad cell; hintPoint is the unread dot, hidden once the ad has
     * been clicked.
     */
    private class AdvHolder {

        // 根布局
        LinearLayout root;
        // 图标
        ImageView icon;
        // 提示点
        ImageView hintPoint;
        // app名称
        TextView name;
    }

    ;

    /**
     * View references for the luck cell.
     */
    private class LuckHolder {

        // 根布局
        LinearLayout root;
        // 图标
        ImageView icon;
        // 提示点
        ImageView hintPoint;
        // app名称
        TextView name;
    }

    ;

    /**
     * 通过启动管理器启动应用
     *
     * @param gameInfo
     */
    public void startApp(GaltenorAppInfo gameInfo) {
        LogUtil.log(TAG, "startApp: mContext=" + mContext);
        if (mContext != null) {
            mStartupManager.setPrivate(isPrivate);
            mStartupManager.startApp(mContext, gameInfo);
        }
    }

    /**
     * 从系统配置中读取是否不再提醒
     *
     * @param gamename
     */
    public int getNeverRemindSetting(String gamename) {
        if (gamename == null) {
            return 0;
        }
        SharedPreferences sp = mContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        String neverRemindGames = sp.getString("pref_key_shortcut_games_never_remind", null);
        int neverRemindSettings = 0;
        if (neverRemindGames != null) {
            if (neverRemindGames != null) {
                int number = neverRemindGames.indexOf(gamename);
                int length = gamename.length();
                if (number >= 0) {
                    int end = number + length;
                    String upload = neverRemindGames.substring(end + 1, end + 2);
                    String download = neverRemindGames.substring(end + 3, end + 4);
                    neverRemindSettings = Integer.parseInt(upload) | (Integer.parseInt(download) << 1);
                }
            }
        }
        Log.d(TAG, "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
        return neverRemindSettings;
    }

    private SharedPreferences spOffLineAd;

    /**
     * Click handling for an added app, in this order: first the shortcut gate for 0x800-flagged
     * games, then the lock list, then the launch. getFlag must hold a decimal integer string, or
     * parseInt throws.
     */
    public void onClickCallback(final GaltenorAppInfo gameInfo) {
        SharedPreferences sp = mContext.getSharedPreferences("prompt", Context.MODE_PRIVATE);
        boolean addShortCut = sp.getBoolean("addShortcut", true);
        boolean locked = false;

        int downloadStatus = gameInfo.getDownloadStatus();

        // 带0x800标记且尚未创建快捷方式的游戏在此不启动
        if ((Integer.parseInt(gameInfo.getFlag()) & 0x800) != 0 && gameInfo.getGameType().equals("1") && !GameUtil.hasShortcut(mContext, gameInfo.getAppName())
                && addShortCut && downloadStatus == 1) {
            return;
        }

        // With no locked packages stored, the app launches without the scan.
        String lockedAppPkgs = spLock.getString("lock_app_package", "");
        if (TextUtils.isEmpty(lockedAppPkgs)) {
            startApp(gameInfo);
            return;
        }
        String[] appLocked = lockedAppPkgs.split(",");
        String clickedPkg = gameInfo.getAppPackageName();
        int len = appLocked.length;
        // Only an exact package match counts. A locked app opens the "show_lock_app" screen with
        // the path and package name instead of launching, and setPackage keeps that implicit
        // intent inside this app.
        for (int i = 0; i < len; i++) {
            if (appLocked[i].equals(clickedPkg)) {
                locked = true;
                Intent mIntent = new Intent("show_lock_app");
                if (Build.VERSION.SDK_INT >= 4)
                    mIntent.setPackage(mContext.getPackageName());
                Bundle mBundle = new Bundle();
                mBundle.putString("path", gameInfo.getPath());
                mBundle.putString("packageName", gameInfo.getAppPackageName());
                mIntent.putExtras(mBundle);
                mContext.startActivity(mIntent);
                break;
            }
        }
        if (!locked) {
            startApp(gameInfo);
        }
    }

    @Override
    public void uninstallApp(GaltenorAppInfo appInfo) {
        com.galtenor.kxqp.util.UninstallHelper util = new com.galtenor.kxqp.util.UninstallHelper();
        util.init(mContext, this, getAppInfoList(), offLineData);
        util.uninstall(appInfo);
    }

    /**
     * Applies a download update to the first entry whose gameId matches. State 0 sets status 2 and
     * raises the progress, which never moves backwards. State 2 sets status 2. States 4 and 6 set
     * those statuses. Status 4 is sticky against states 0 and 2. Unknown states change nothing but
     * can still redraw.
     */
    public void setDownloadProgress(String gameId, int state, int progress) {
        if (gameId == null || mAppList == null || mAppList.isEmpty()) {
            return;
        }
        GaltenorAppInfo target = null;
        int index = 0;
        boolean found = false;
        Iterator iterator = mAppList.iterator();
        while (iterator.hasNext()) {
            GaltenorAppInfo info = (GaltenorAppInfo) iterator.next();
            if (gameId.equals(info.getGameId())) {
                target = info;
                // indexOf finds the same first matching element the loop stopped on, so index
                // points at target.
                index = mAppList.indexOf(info);
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        switch (state) {
            case 0:
                if (target.getDownloadStatus() != 4) {
                    target.setDownloadStatus(2);
                    if (progress > target.getDownloadProgress()) {
                        target.setDownloadProgress(progress);
                    }
                }
                break;
            case 2:
                if (target.getDownloadStatus() != 4) {
                    target.setDownloadStatus(2);
                    VersionManager.getInstance();
                }
                break;
            case 4:
                target.setDownloadStatus(4);
                VersionManager.getInstance();
                break;
            case 6:
                target.setDownloadStatus(6);
                VersionManager.getInstance();
                break;
        }
        mAppList.set(index, target);
        long now = System.currentTimeMillis();
        // 普通进度更新限制为每秒一次
        if (state != 4 && state != 2 && state != 6 && now - updateTime < 1000L && progress <= 90) {
            return;
        }
        updateTime = now;
        notifyDataSetChanged();
    }


  /**
   * Package names in grid order; it returns null only when the list itself is null.
   */
  public ArrayList getAppPackageNameList() {
        if (mAppList == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (GaltenorAppInfo info : (List<GaltenorAppInfo>) mAppList) {
            list.add(info.getAppPackageName());
        }
        return list;
    }

    /**
     * Returns the live list, so changes made by a caller affect the grid at its next redraw.
     */
    public List getAppInfoList() {
        return mAppList;
    }

    private com.galtenor.kxqp.platforms.DataChangeListener mDataListener;

    public void setDataChangeListener(com.galtenor.kxqp.platforms.DataChangeListener datachange) {
        mDataListener = datachange;
    }

    /**
     * Counts the apps that delete mode may remove: download status other than 0, 2 or 3, and a
     * package not found in the stored components string. That string is read only when mInApk is
     * 1. The match is a substring test, so with components "a.b,c.d" the package "c.d" is
     * excluded, while a null package is always counted.
     */
    public int deletabaleItemCount() {
        if (mAppList == null) {
            return 0;
        }
        int count = 0;
        mContext.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("mode", 0);
        String components = "";
        if (mInApk == 1) {
            components = mContext.getSharedPreferences("extractInfo",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("components", "");
        }
        new ArrayList<>();
        for (GaltenorAppInfo info : (List<GaltenorAppInfo>) mAppList) {
            int downloadStatus = info.getDownloadStatus();
            if (downloadStatus != 0 && downloadStatus != 3 && downloadStatus != 2
                    && (info.getAppPackageName() == null || components.length() == 0
                    || !components.contains(info.getAppPackageName()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums the enabled segments. For example, 5 apps with needAddPriv, 3 recommendations with
     * needRecomm, 2 ads with needAdv and no luck, plus or share cells gives 5 + 1 + 3 + 2 = 11.
     */
    @Override
    public int getCount() {
        int count = mAppList.size();
        if (needAddPriv) {
            count++;
        }
        if (needAddPlus) {
            count++;
        }
        if (needAddShare) {
            count++;
        }
        if (recommNum != null && needRecomm) {
            count = count + recommNum.size();
        }
        if (needTryLuck) {
            count++;
        }
        if (needAdv && offLineData != null && offLineData.size() > 0) {
            count = count + offLineData.size();
        }
        return count;

    }



    /**
     * Only app cells have an item; the private cell and every later segment return null. With
     * needAddPriv, grid position 1 maps to mAppList index 0.
     */
    @Override
    public Object getItem(int position) {

        if (needAddPriv && position == 0) {

            return null;
        }
        if (position < mAppList.size() + (needAddPriv ? 1 : 0)) {
            return mAppList.get((needAddPriv ? position - 1 : position));
        } else {
            return null;
        }

    }

    /**
     * View type ids used by getItemViewType and getView; TYPE_SECRET marks the leading
     * private-entry cell.
     */
    private static final int USE_TYPR = 0;
    private static final int RECOMM_TYPR = 1;
    private static final int ADV_TYPR = 2;
    private static final int LUCK_TYPR = 3;
    private static final int ADD_TYPR = 4;
    private static final int SHARE_TYPR = 5;
    private static final int TYPE_SECRET = 6;

    /**
     * Segment size that treats null as 0 and hides recommNum while needRecomm is false, which
     * keeps getItemViewType's boundaries in step with getCount.
     */
    private int checkList(List<?> list) {
        if (list == null) {
            return 0;
        }
        if (list == recommNum && needRecomm == false) {
            return 0;
        }

        return list.size();
    }

    /**
     * Maps a grid position to its segment, in the same order getCount sums them. Tracing the
     * example from getCount: position 0 is TYPE_SECRET, 1 to 5 are USE_TYPR, 6 to 8 are
     * RECOMM_TYPR, and 9 to 10 are ADV_TYPR.
     */
    @Override
    public int getItemViewType(int position) {
        if (needAddPriv && position == 0) {
            return TYPE_SECRET;
        }
        if (position < mAppList.size() + (needAddPriv ? 1 : 0)) {
            return USE_TYPR;
        }
        if (position < checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0)) { 
            return RECOMM_TYPR;
        }

        // Ad cells take the next checkList(offLineData) positions, and only while needAdv is true.
        if (needAdv && position <
                checkList(recommNum) + checkList(mAppList) + checkList(
                        offLineData) + (needAddPriv ? 1 : 0)) {
            return ADV_TYPR;
        }

        // The luck cell occupies the single position right after the ads.
        if (needTryLuck && position < (checkList(recommNum) + checkList(mAppList) + 1 + checkList(
                offLineData)) + (needAddPriv ? 1 : 0)) {
            return LUCK_TYPR;
        }


        // The plus cell follows the luck cell when there is one, otherwise the ads directly.
        if (needAddPlus && position < (checkList(recommNum) + checkList(mAppList) + checkList(
                offLineData)) + (needTryLuck ? 1 : 0) + 1 + (needAddPriv ? 1 : 0)) {
            return ADD_TYPR;
        }
        // Any position past all earlier segments is treated as the share cell.
        return SHARE_TYPR;
    }

    /**
     * Binds an added-app cell. The icon is the app's own bitmap, or the default drawable when it
     * has none, passed through GameUtil.getAppIconBitmap together with the package and uid. It is
     * tinted grey right after an update. Click and long-click listeners are attached on every
     * bind.
     */
    private void getUseView(final UseHolder viewHolder, final int pos, final View convertView) {

        // 获取相应的APP
        final GaltenorAppInfo appinf = (GaltenorAppInfo) getItem(pos);
        RelativeLayout campus = viewHolder.root;
        TextView textname = viewHolder.name;
        if (needAddPriv) {
            ImageView image = viewHolder.front;
            image.setVisibility(View.VISIBLE);
        }
        ImageView imgPic = viewHolder.icon;
        imgPic.setVisibility(View.VISIBLE);
        textname.setText(appinf.getAppName());
        BitmapDrawable mdrawblenmbefore = new BitmapDrawable(appinf.getAppIcon());

        BitmapDrawable mdrawblenm = null;

        BitmapDrawable iconDrawable = null;
        if (appinf.getAppIcon() == null) {
            iconDrawable = (BitmapDrawable) mContext.getResources()
                    .getDrawable(R.drawable.default_icon);
        } else {
            iconDrawable = mdrawblenmbefore;
        }

        // The icon source is chosen before conversion, so a missing app bitmap still yields a
        // processed default icon.
        Bitmap iconBitmap = GameUtil.getAppIconBitmap(iconDrawable, appinf.getAppPackageName(),
                appinf.getUid());

        mdrawblenm = new BitmapDrawable(iconBitmap);

        SharedPreferences iconSP = mContext.getSharedPreferences("pkgUpdateInfo",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String pkg = appinf.getAppPackageName();

        // The grey tint applies only when this package is flagged in pkgUpdateInfo and that file's
        // updateTime is under 60 s away. For example, 30 s ago gives |spent| = 30000 < 60000 and a
        // grey tint, while 90 s ago gives the normal icon. Math.abs also covers a clock set
        // backwards.
        boolean useUpdatedIcon = iconSP.getBoolean(pkg, false);
        if (useUpdatedIcon) {
            long fireTime = iconSP.getLong("updateTime", 0);
            long offTime = 60000;
            long spent = System.currentTimeMillis() - fireTime;
            if (Math.abs(spent) < offTime) {
                int oldColor = Color.GRAY;
                mdrawblenm.setColorFilter(oldColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        // setBackground exists only from API 16, so older versions use the deprecated call.
        if (Build.VERSION.SDK_INT >= 16) {
            imgPic.setBackground(mdrawblenm);
        } else {
            imgPic.setBackgroundDrawable(mdrawblenm);
        }

        // The click time is stored before any other check, so it is recorded even in delete mode
        // or during the ad animation. The launching animation starts only for an app that is not
        // already running, and its 60 s stop message replaces any pending one.
        campus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = true;
                if (mContext != null) {
                    SharedPreferences sharePre = mContext.
                            getSharedPreferences("isClickTime", 0);
                    SharedPreferences.Editor editor = sharePre.edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.commit();
                }
                if (isDeleState) {
                    return;
                }
                if (GlobalState.isAdvAnimating) {
                    ToastUtil.show(mContext, R.string.toast_adv_animation,
                            ToastUtil.DEFAULT_DURATION);
                    return;
                }

                if (!PlatSdk.getInstance().isAppRunning(appinf.getAppPackageName(),appinf.getUid())) {
                    iconAnimation.startLaunching(appinf, v, !needAddPriv);
                    mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
                    mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM,
                            60000L);
                }
                // With needAddPriv the last app sits at position mAppList.size(), so a click on it
                // is ignored while it is still being installed; without needAddPriv no app
                // occupies that position.
                if (mInstallingLastUseItem && pos == mAppList.size()) {

                } else {
                    onClickCallback(appinf);
                }
            }
        });

        ImageView imgforedit = viewHolder.editIcon;
        // The edit badge shows only while editIconMode is 0.
        if (GlobalState.editIconMode == 0) {
            imgforedit.setImageResource(R.drawable.wu2);
            imgforedit.setVisibility(View.VISIBLE);
        } else {
            imgforedit.setVisibility(View.GONE);
        }

        // A long click enters delete mode, except in the private-entry layout (needAddPriv), and
        // it is always consumed so that no plain click follows it.
        viewHolder.root.setLongClickable(true);
        viewHolder.root.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (GlobalState.isAdvAnimating) {
                    ToastUtil.show(mContext, R.string.toast_adv_animation,
                            ToastUtil.DEFAULT_DURATION);
                    return true;
                }

                if (!needAddPriv) {

                    isDeleState = true;

                    if (mContext instanceof DeleteStateListener) {
                        ((DeleteStateListener) mContext).onDeleteStateChanged(true);
                    }
                    notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * Entries for the ad segment; getCount adds their number only while needAdv is true.
     */
    private List<GaltenorAppInfo> offLineData;
    /**
     * Counts the adt "1" ads bound since a bind at list index 0 reset it to -1.
     */
    private int iconAdIdnex = -1;

    /**
     * position here is an index into offLineData, already rotated by getView, not a grid position.
     * The icon is looked up in order: a local file at iconPath, the entry's in-memory bitmap, the
     * IconLoader cache, and finally the default background plus an asynchronous load when the path
     * is http.
     */
    private void getAdvView(final AdvHolder viewHolder, final int position, View convertView) {
        if (position == 0) {
            iconAdIdnex = -1;
        }

        Log.d(TAG, "needAdv+..." + position);

        if (offLineData != null && offLineData.size() > 0) {
            ImageView iconView = viewHolder.icon;
            final ImageView hintView = viewHolder.hintPoint;

            viewHolder.hintPoint.setImageResource(R.drawable.bs6);
            viewHolder.hintPoint.setVisibility(View.VISIBLE);
            // The unread dot is hidden once this ad's name has been recorded by
            // addClickOfflineName.
            if (isClickedOffLineAd(offLineData.get(position).getAppName())) {
                viewHolder.hintPoint.setVisibility(View.GONE);
            } else {
                viewHolder.hintPoint.setVisibility(View.VISIBLE);
            }

            if ((position >= 0) && (position < offLineData.size())) {// 广告位加入离线包名位置支持
                String iconPath = offLineData.get(position).getIconPath();
                Bitmap iconBmp = offLineData.get(position).getAppIcon();// 从内存获取icon
                boolean hasIcon = false;
                if (iconPath != null) {
                    Bitmap localIconBmp = IconAnimation.loadBitmap(iconPath);
                    if (localIconBmp != null) {
                        iconView.setImageBitmap(localIconBmp);
                        hasIcon = true;
                    } else if (iconBmp != null) {
                        iconView.setImageBitmap(iconBmp);
                        hasIcon = true;
                    } else { // 从sdk缓存中获取图标
                        Bitmap cacheBmp = com.galtenor.kxqp.sdk.IconLoader.getInstance().getCachedBitmap(iconPath);
                        if (cacheBmp != null) {
                            iconView.setImageBitmap(cacheBmp);
                            hasIcon = true;
                        }
                    }
                    // The default icon is drawn as the background and the image is cleared, so the
                    // asynchronous loader can set the real image on top of it.
                    if (!hasIcon) {
                        getdefaultIcon(iconView);
                        iconView.setImageDrawable(null);
                        if (iconPath != null && iconPath.toLowerCase().startsWith("http")) {
                            com.galtenor.kxqp.sdk.IconLoader.getInstance().load(mContext, iconPath, iconView, true, false);
                        }
                    }
                }
                viewHolder.name.setText(offLineData.get(position).getAppName());

                // An empty adt counts as "2"; only "1" advances the icon-ad counter.
                String adt1 = "2";
                if (!StringUtil.isEmpty(offLineData.get(position).getAdt())) {//只有图标广告才需要设置广告位标识
                    adt1 = offLineData.get(position).getAdt();
                }
                if (!StringUtil.isEmpty(adt1)) {
                    if (adt1.equals("1")) {
                        iconAdIdnex++;
                    }
                }
            }

            viewHolder.root.setLongClickable(true);
            // A long click uninstalls only adt "0" entries and is consumed for every ad type.
            viewHolder.root.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    GaltenorAppInfo info = offLineData.get(position);
                    if (info != null && info.getAdt() != null && info.getAdt().equals("0")) {
                        info.getGetime();
                        uninstallApp(offLineData.get(position));
                    }
                    return true;
                }
            });

            // adt "1" cells get no click listener, and the early return also skips the promo image
            // prefetch at the end of this method.
            if ("1".equals(offLineData.get(position).getAdt())) {
                convertView.setOnClickListener(null);
                return;
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalState.isAdvAnimating) {
        ToastUtil.show(mContext, R.string.toast_adv_animation,
                                ToastUtil.DEFAULT_DURATION);
                        return;
                    }
                    // While in delete mode, a click on an ad only leaves delete mode.
                    if (isDeleState) {
                        isDeleState = false;
                        if (mContext instanceof DeleteStateListener) {
                            ((DeleteStateListener) mContext).onDeleteStateChanged(false);
                        }
                        notifyDataSetChanged();
                        return;
                    }

                    String adt1 = offLineData.get(position).getAdt();
                    if (!StringUtil.isEmpty(adt1)) {
                        // Only adt "0" ads act on click: the dot is hidden, the click is recorded
                        // once, and the entry's state is saved for REMOVE_OFFLINE_VIEW.
                        if ("0".equals(adt1)) {
                            hintView.setVisibility(View.GONE);
                            if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
                                addClickOfflineName(offLineData.get(position).getAppName());
                            }

                            offLineAppInfo = offLineData.get(position);
                            String proic = offLineAppInfo.getProic();
                            if (proic != null && proic.length() > 0) {

                                // Promo images go to external storage under "/proic", using the
                                // last path segment of the source. Both "a/b/p.png" and "p.png"
                                // map to ".../proic/p.png", so two sources ending in the same name
                                // share one file.
                                proic = Environment.getExternalStorageDirectory().getPath() +
                                        "/proic"
                                        + ((proic.lastIndexOf("/") >= 0) ?
                                        proic.substring(proic.lastIndexOf("/"))
                                        : ("/" + proic));

                                if (!(new File(proic).exists())) {
                                    downImg(offLineAppInfo.getProic(), proic);
                                }
                            }

                            offLineDstatus = offLineAppInfo.getDownloadStatus();
                            offLineIntent = mContext.getPackageManager()
                                    .getLaunchIntentForPackage(
                                            offLineData.get(position).getAppPackageName());

                            ConnectivityManager cManager = (ConnectivityManager) mContext
                                    .getApplicationContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mobNetInfo = cManager
                                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo activeNetInfo = cManager.getActiveNetworkInfo();
                            boolean bConnected = false;
                            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                                bConnected = activeNetInfo.isConnected();
                            }

                            String savePath = offLineAppInfo.getPath();
                            int flag = 0;
                            if (offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag()
                                    .length() > 0) {
                                flag = Integer.parseInt(offLineAppInfo.getFlag());
                            }
                            boolean fileExist = (new File(savePath)).exists();
                            // Bit 4 of the entry's flag marks the download as protected.
                            boolean needDownloadProtect = (flag & 4) == 4;
                            // The mobile-data dialog appears only when the app has no launch
                            // intent, its status is neither 1 nor 5, its cid is not 0, it is not
                            // protected, and the mobile network is connected.
                            if ((!(offLineIntent != null || offLineDstatus == 1 || offLineDstatus == 5 || offLineAppInfo.cid == 0
                                    || needDownloadProtect)) && mobNetInfo != null
                                    && mobNetInfo.isConnected()) {
                                showAdToastDialog(offLineAppInfo);
                            } else if (fileExist && offLineDstatus == 1
                                    && offLineAppInfo.getPlayTime() >= 0 && String.valueOf(1)
                                    .equals(offLineAppInfo.getGameType())) {
                                iconAnimation.startOfflineLaunching(offLineAppInfo, mContext, view);
                                mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
                                mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM,
                                        60000L);
                                startApp(offLineAppInfo);
                            } else {
                                startApp(offLineAppInfo);
                                String dpath = VersionManager.getInstance()
                                        .getDownloadPath(offLineAppInfo.getAppPackageName());
                                boolean dfileExist = (new File(dpath)).exists();
                                if (dfileExist) {
                                    int dstatus = offLineDstatus;
                                }
                            }
                        }
                    }
                }
            });

            // The promo image is fetched for each bound ad whose file is not on disk yet; downImg
            // runs on its own thread, so binding does not wait for it.
            if (offLineData != null && position >= 0 && position < offLineData.size()) {
                String proic = offLineData.get(position).getProic();
                if (proic != null && proic.length() > 0) {
                    String savePath = Environment.getExternalStorageDirectory().getPath() + "/proic" +
                            ((proic.lastIndexOf("/") >= 0) ?
                                    proic.substring(proic.lastIndexOf("/")) : ("/" + proic));
                    if (!(new File(savePath).exists())) {
                        downImg(proic, savePath);
                    }
                }
            }
        }

    }

    /**
     * Downloads iconPath on a new thread into pathName + ".dload" and renames it to pathName when
     * done. A partial file left from before is resumed with a Range request. If the server does
     * not answer 206, a fresh request compares sizes: an equal size just finalizes the file, a
     * larger partial is deleted and downloaded again, and a smaller one ends the attempt.
     */
    public void downImg(final String iconPath, final String pathName) {

        new Thread(new Runnable() {
            public void run() {

                byte[] buffer = new byte[1024];

                String path = Environment.getExternalStorageDirectory().getPath() + "/proic";
                String currentPathName = pathName + ".dload";
                BufferedInputStream bis = null;
                RandomAccessFile writeIs = null;
                try {
                    int fileLength = 0;
                    File f = new File(path);
                    f.mkdirs();
                    File pf = new File(currentPathName);
                    URL url = new URL(iconPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30 * 1000);
                    // Identity encoding keeps the reported content length equal to the number of
                    // bytes written to disk, which the resume size checks depend on.
                    conn.setRequestProperty("Accept-Encoding", "identity");

                    int newLength = 0;
                    if (pf.exists()) {
                        newLength = (int) pf.length();
                        conn.setRequestProperty("Range", "bytes=" + newLength + "-");
                        // getResponseCode sends the ranged request; 206 means the server honoured
                        // the Range header and the stream continues from newLength.
                        if (conn.getResponseCode() != 206) {
                            conn.disconnect();
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            if (newLength == conn.getContentLength()) {
                                String str = currentPathName.substring(0,
                                        currentPathName.lastIndexOf(".dload"));
                                (new File(str)).delete();
                                (new File(currentPathName)).renameTo(new File(str));
                                conn.disconnect();
                                return;
                            } else if (newLength > conn.getContentLength()) {
                                pf.delete();
                                newLength = 0;

                            } else {

                                conn.disconnect();
                                return;
                            }
                        }
                    }

                    // On a resumed transfer the content length covers only the rest of the file,
                    // so the bytes already stored are added back. For example, 400 stored plus 600
                    // remaining gives 1000.
                    fileLength = conn.getContentLength();
                    fileLength += newLength;

                    // 输入流
                    InputStream is = conn.getInputStream();

                    bis = new BufferedInputStream(is);
                    writeIs = new RandomAccessFile(pf, "rw");
                    int len = 0;
                    // Writing starts at the end of the existing partial data, so a resumed
                    // download appends to it.
                    writeIs.seek(newLength);

                    int percent = 0;
                    int prevPercent = 0;
                    while ((len = bis.read(buffer)) != -1) {
                        // 将这些字节写入文件中
                        newLength += len;
                        writeIs.write(buffer, 0, len);
                        percent = (int) (((float) newLength / (float) fileLength) * 100);
                        if (percent != prevPercent) {

                            prevPercent = percent;
                        }
                    }

                    conn.disconnect();
                    if (bis != null)
                        bis.close();
                    if (writeIs != null) {
                        writeIs.close();
                    }

                    // Any file already at the final name is deleted before the rename.
                    String str = currentPathName.substring(0, currentPathName.lastIndexOf(".dload"));
                    (new File(str)).delete();
                    (new File(currentPathName)).renameTo(new File(str));

                } catch (Exception e) {

                    // On failure the .dload file stays, so a later call resumes from its length.
                    e.printStackTrace();

                    try {
                        if (writeIs != null) {
                            writeIs.close();
                            writeIs = null;
                        }
                        if (bis != null) {
                            bis.close();
                            bis = null;
                        }
                    } catch (Exception e1) {
                    }

                }
            }
        }).start();
    }

    /**
     * Appends a clicked ad name to the semicolon-joined list, so "A" followed by "B" is stored as
     * "A;B". A repeated name is appended again; callers check isClickedOffLineAd first.
     */
    private void addClickOfflineName(String appName) {
        StringBuilder builder = null;
        SharedPreferences sp = spOffLineAd;
        String names = sp.getString("offLineAdNames", null);

        if (names != null && !"".equals(names)) {
            builder = new StringBuilder(names);
            builder.append(";" + appName);
        } else {
            builder = new StringBuilder();
            builder.append(appName);
        }

        names = builder.toString();
        sp.edit().putString("offLineAdNames", names).commit();
    }

    /**
     * Exact match against the semicolon-separated names; appName must not be null.
     */
    private boolean isClickedOffLineAd(String appName) {
        SharedPreferences sp = spOffLineAd;
        String names = sp.getString("offLineAdNames", null);
        if (names != null) {
            String[] strings = names.split(";");
            if (strings != null) {
                for (String string : strings) {
                    if (appName.equals(string)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The luck cell consumes long clicks without entering delete mode. A click either leaves
     * delete mode or hides the dot and opens the activity named by the class string inside this
     * package, in a new task.
     */
    private void getLuckView(final LuckHolder viewHolder, View convertView) {
        final ImageView hintView = viewHolder.hintPoint;

        viewHolder.root.setLongClickable(true);
        viewHolder.root.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        viewHolder.hintPoint.setImageResource(R.drawable.bs6);
        viewHolder.hintPoint.setVisibility(View.VISIBLE);

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof DeleteStateListener) {
                        ((DeleteStateListener) mContext).onDeleteStateChanged(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                hintView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.excell.nui.sdk.Try_luckyActivity");
                intent.setPackage(mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * position is an index into recommNum from getView. For display it is clamped to the last
     * entry, so with 3 entries position 5 shows entry 2. The listeners compare the unclamped
     * position with the list size at the moment of the click, because the list can shrink between
     * bind and click.
     */
    private void getRecomView(final RecommHolder viewHolder, final int position, final View convertView) {
        int pos = position;
        if (position >= recommNum.size()) {
            pos = recommNum.size() - 1;
        }
        String name = recommNum.get(pos).name;
        Drawable drawable = recommNum.get(pos).icon;
        ImageView addNewView = viewHolder.hintPoint;
        final ImageView iconTip = viewHolder.icon;
        final TextView textView = viewHolder.name;
        ImageView deliconTip = viewHolder.front;
        addNewView.setImageResource(R.drawable.bs6);
        addNewView.setVisibility(View.VISIBLE);
        deliconTip.setVisibility(View.GONE);
        iconTip.setBackgroundDrawable(drawable);

        if (name != null) {
            viewHolder.name.setText(name);
        } else {
            viewHolder.name.setText("");
        }
        // Delete mode shows the delete badge and shakes both the badge and the icon; otherwise the
        // animations are cleared, because recycled views may still carry them.
        if (!isDeleState) {
            ImageView deleImage = viewHolder.deleteIcon;
            deleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pa2));
            deleImage.setVisibility(View.GONE);
            deleImage.clearAnimation();
            iconTip.clearAnimation();
        } else {
            ImageView deleImage = viewHolder.deleteIcon;
            deleImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pa2));
            deleImage.setVisibility(View.VISIBLE);
            iconTip.startAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.shake));
            deleImage.startAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.shake));
        }
        // A long click enters delete mode only while the position still points inside recommNum;
        // either way the grid is redrawn and the click is consumed.
        viewHolder.root.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (GlobalState.isAdvAnimating) {
                    ToastUtil.show(mContext, R.string.toast_adv_animation,
                            ToastUtil.DEFAULT_DURATION);
                    return true;
                }

                if (position < recommNum.size()) {
                    isDeleState = true;
                    if (mContext instanceof DeleteStateListener) {
                        ((DeleteStateListener) mContext).onDeleteStateChanged(true);
                    }
                    notifyDataSetChanged();
                    return true;
                } else {
                    notifyDataSetChanged();
                    return true;
                }

            }
        });

        // A placeholder app record for this recommendation, with status 1 and cid 0; its id is the
        // string form of the hash of name plus package.
        GaltenorAppInfo tem = new GaltenorAppInfo(mContext,
                recommNum.get(position).packageName, name, null, "", "", "0",
                String.valueOf(5),
                "" + (name + recommNum.get(position).packageName).hashCode(), 0L);
        tem.setDownloadStatus(1);
        tem.cid = 0;

        // 为recomm图标添加点击事件
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a click removes the recommendation from the shared list and
                // appends its package to "delepak", joined with ':', so "a" followed by "b" is
                // stored as "a:b".
                isClicked = true;
                if (mContext != null) {
                    SharedPreferences sharePre = mContext.getSharedPreferences("isClickTime", 0);
                    SharedPreferences.Editor editor = sharePre.edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.commit();
                }
                if (position >= recommNum.size()) {
                    notifyDataSetChanged();
                    return;
                }

                if (isDeleState) {
                    String addPackage = spSetDele.getString("delepak", "") != ""
                            ? spSetDele.getString("delepak", "") + ":" : "";
                    spSetDele.edit()
                            .putString("delepak", addPackage + recommNum.get(position).packageName)
                            .commit();
                    recommNum.remove(position);
                    notifyDataSetChanged();
                    return;
                }
                // Otherwise the package must already be installed on the device; if so, the dot
                // and icon are hidden, the add animation starts and addApp runs, and if not a
                // toast is shown.
                if (GlobalState.isAdvAnimating) {
                    return;
                }
                PackageInfo packageInfo = null;
                try {
                    packageInfo = mContext.getPackageManager().getPackageInfo(
                            recommNum.get(position).packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    viewHolder.hintPoint.setVisibility(View.GONE);
                    viewHolder.icon.setVisibility(View.GONE);
                    iconAnimation.startAddAnimation(v, position, textView);
                    addApp(recommNum.get(position).packageName, mContext);

                } else {
                    Toast.makeText(mContext,
                            R.string.uninstall,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * Builds or reuses the cell for a position. Each branch reuses convertView only when its tag
     * holds the matching holder type, so a recycled view of another type is inflated again. Every
     * cell gets a screenWidth / 3 square.
     */
    @SuppressLint("InflateParams")
  @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UseHolder viewHolder1 = null;
        RecommHolder viewHolder2 = null;
        AdvHolder viewHolder3 = null;
        LuckHolder viewHolder4 = null;
    AppHolder viewHolder = null;

        View rowView = null;
        // 用于填充布局的视图

        int itemType = getItemViewType(position);
        packageName = mContext.getPackageName();
        View contentView;
    switch (itemType) {
            case USE_TYPR:
                if (convertView == null || convertView.getTag() == null || !(convertView
                        .getTag() instanceof UseHolder)) {
                    contentView =LayoutInflater.from(mContext)
                            .inflate(R.layout.yt4, null);
                    Versioning.setBackgroundDrawable(R.drawable.rl6, contentView, contentView.getContext());
                    viewHolder1 = new UseHolder();
                    viewHolder1.root = contentView.findViewById(R.id.root_relative);
                    viewHolder1.root.setLayoutParams(
                            new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3));
                    viewHolder1.front = contentView.findViewById(R.id.item_front);
                    viewHolder1.front.setImageResource(R.drawable.rd2);
                    if (!needAddPriv) {
                        viewHolder1.front.setVisibility(View.GONE);
                    }
                    viewHolder1.hintPoint = contentView.findViewById(R.id.hint_point);
                    viewHolder1.hintPoint.setVisibility(View.GONE);
                    viewHolder1.name = contentView.findViewById(R.id.item_app_name);
                    viewHolder1.icon = contentView.findViewById(R.id.item_app_icon);
                    viewHolder1.editIcon = contentView.findViewById(R.id.edit_item);
                    viewHolder1.deleteIcon = contentView.findViewById(R.id.delete_item);
                    contentView.setTag(viewHolder1);
                } else {
                    contentView = convertView;
                    viewHolder1 = (UseHolder) contentView.getTag();
                }

                getUseView((UseHolder) contentView.getTag(), position, contentView);
                rowView = contentView;
                break;
            // Converts the grid position to an ad index and rotates it by the stored "move" value.
            // For example, an offset of 9 and position 10 give index 1; with move 3 and 2 ads that
            // becomes (1 + 3) % 2 = 0. When needAdv is false the index stays -1.
            case ADV_TYPR:
                int listindex = -1;
                if (needAdv) {
                    int move = mContext.getSharedPreferences("spAdinfosList",
                            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                            .getInt("move", 0);
          int listOffset =
              checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0);
                    if (offLineData != null && offLineData.size() > 0) {
                        int index = -1;
                        for (int i = 0; i < checkList(offLineData); i++) {

                            if (listOffset + i == position) {
                                index = i;
                                break;
                            }
                        }
                        listindex = (index + move) % offLineData.size();
                    }
                }

                if (convertView == null || convertView.getTag() == null || !(convertView
                        .getTag() instanceof AdvHolder)) {
                    contentView =LayoutInflater.from(mContext)
                            .inflate(R.layout.hh8, null);
                    Versioning.setBackgroundDrawable(R.drawable.rl6, contentView, contentView.getContext());
                    viewHolder3 = new AdvHolder();
                    viewHolder3.root = contentView.findViewById(R.id.root);
                    viewHolder3.root.setLayoutParams(
                            new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
                    viewHolder3.name = contentView.findViewById(R.id.item_app_name);
                    viewHolder3.icon = contentView.findViewById(R.id.item_app_icon);
                    viewHolder3.hintPoint = contentView.findViewById(R.id.hint_point);
                    viewHolder3.hintPoint.setVisibility(View.GONE);
                    contentView.setTag(viewHolder3);
                } else {
                    contentView = convertView;
                    viewHolder3 = (AdvHolder) contentView.getTag();
                }

                getAdvView((AdvHolder) contentView.getTag(), listindex, contentView);


                rowView = contentView;
                break;
            // The recommendation offset is the app count plus the private cell, and the index is
            // -1 if no slot matches.
            case RECOMM_TYPR:
        listindex = -1;
        if (checkList(recommNum) > 0) {
          int listOffset =
              checkList(mAppList) + (needAddPriv ? 1 : 0);

                    for (int i = 0; i < recommNum.size(); i++) {
                        if (listOffset + i == position) {
                            listindex = i;
                            break;
                        }
                    }
                }

                if (convertView == null || convertView.getTag() == null || !(convertView
                        .getTag() instanceof RecommHolder)) {
                    // Recommendation cells use the same layout as app cells but take their root
                    // from R.id.root.
                    contentView =LayoutInflater.from(mContext)
                            .inflate(R.layout.yt4, null);
                    viewHolder2 = new RecommHolder();
                    viewHolder2.root = contentView.findViewById(R.id.root);
                    viewHolder2.root.setLayoutParams(
                            new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
                    viewHolder2.front = contentView.findViewById(R.id.item_front);
                    viewHolder2.front.setImageResource(R.drawable.rd2);
                    viewHolder2.front.setVisibility(View.GONE);
                    viewHolder2.name = contentView.findViewById(R.id.item_app_name);
                    viewHolder2.icon = contentView.findViewById(R.id.item_app_icon);
                    viewHolder2.hintPoint = contentView.findViewById(R.id.hint_point);
                    viewHolder2.hintPoint.setVisibility(View.GONE);
                    viewHolder2.deleteIcon = contentView.findViewById(R.id.delete_item);

                    contentView.setTag(viewHolder2);
                } else {
                    contentView = convertView;
                    viewHolder2 = (RecommHolder) contentView.getTag();
                }

                getRecomView((RecommHolder) contentView.getTag(), listindex, contentView);


                rowView = contentView;

        break;
            case LUCK_TYPR:
                if (convertView == null || convertView.getTag() == null || !(convertView
                        .getTag() instanceof LuckHolder)) {
                    contentView =LayoutInflater.from(mContext)
                            .inflate(R.layout.hh8, null);
                    Versioning.setBackgroundDrawable(R.drawable.rl6, contentView, contentView.getContext());
                    viewHolder4 = new LuckHolder();
                    viewHolder4.root = contentView.findViewById(R.id.root);
                    viewHolder4.root.setLayoutParams(
                            new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
                    viewHolder4.name = contentView.findViewById(R.id.item_app_name);
                    viewHolder4.icon = contentView.findViewById(R.id.item_app_icon);
                    viewHolder4.hintPoint = contentView.findViewById(R.id.hint_point);
                    viewHolder4.hintPoint.setVisibility(View.GONE);
                    contentView.setTag(viewHolder4);
                } else {
                    contentView = convertView;
                    viewHolder4 = (LuckHolder) contentView.getTag();
                }

                getLuckView((LuckHolder) contentView.getTag(), contentView);

                rowView = contentView;
                break;

            // Covers TYPE_SECRET, ADD_TYPR and SHARE_TYPR; no click listeners are attached in this
            // branch.
            default:

        // The share type builds an AppHolder here. Other fall-through types reuse whatever
        // convertView was passed in, and build one only when none is given.
        if (convertView == null || (itemType == SHARE_TYPR && (convertView.getTag() == null || !(convertView
            .getTag() instanceof AppHolder)))) {
                    contentView = LayoutInflater.from(mContext)
                            .inflate(R.layout.hh8, null);
                    Versioning.setBackgroundDrawable(R.drawable.rl6, contentView, contentView.getContext());
                     viewHolder = new AppHolder();
                    viewHolder.root = contentView.findViewById(R.id.root);
                    viewHolder.root.setLayoutParams(
                            new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
                    viewHolder.name = contentView.findViewById(R.id.item_app_name);
                    viewHolder.icon = contentView.findViewById(R.id.item_app_icon);
                    contentView.setTag(viewHolder);
                } else {
                    contentView =convertView;
                }
                rowView = contentView;
                break;
        }


        // The cell background is set again on every bind, which includes recycled views.
        if (rowView != null) {
            Versioning.setBackgroundDrawable(R.drawable.rl6, rowView, rowView.getContext());
        }
        return rowView;

    }

    /**
     * Ids are grid positions, so they change whenever a segment before a cell grows or shrinks.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Acts only when the flag goes from true to false. If the launching animation is still
     * running, the last app is started through MSG_START_LAST_APP, which replaces any pending
     * copy; otherwise the animation is cleared.
     */
    public void setInstallingLastUseItem(boolean state) {
        if (mInstallingLastUseItem && iconAnimation.isLaunching() && state == false) {
            mHandler.removeMessages(MSG_START_LAST_APP);
            mHandler.sendEmptyMessage(MSG_START_LAST_APP);

        } else if (mInstallingLastUseItem && state == false) {
            iconAnimation.setLaunching(false);
            iconAnimation.reset();
        }

        mInstallingLastUseItem = state;
    }


    /**
     * @return true is dismiss success
     */
    public boolean dismissPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return true;
        }
        return false;
    }

    /**
     * What code the addApp worker posts with its result; see the matching handler branch.
     */
    private static final int ANIM_CALLBACK = 3;

  /**
   * 添加应用
   *
   * @param pkg 添加的应用的包名
   * @param context 上下文
   */
  private void addApp(String pkg, Context context) {
    addApp(pkg, context, true);
  }

  /**
   * 添加应用
   *
   * @param pkg 添加的应用的包名
   * @param context 上下文
   */
  private void addApp(String pkg, Context context, boolean censorship) {
    if (censorship && (!GameUtil.isAddReady())) {
            mHandler.removeMessages(MSG_DELAY_ADD);
            Message msg = mHandler.obtainMessage(MSG_DELAY_ADD);
            msg.obj = pkg;
            mHandler.sendMessageDelayed(msg, 2500);
            return;
        }

        if (mAdding) {
            return;
        }

        mAdding = true;
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        final long startTime = System.currentTimeMillis();
        new Thread() {
            @SuppressLint("Wakelock")
            public void run() {
                boolean success = false;
                try {
                    PowerManager pm = (PowerManager) context
                            .getSystemService(Context.POWER_SERVICE);
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }
                    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                            TAG);
                    mWakeLock.acquire();
                    // success means only that VersionManager has a detail for the package; the
                    // preparation steps below run only then.
                    GameDetail gameInfo = versionManager.getGameDetail(pkg);
                    success = gameInfo != null;
                    if (success) {
          GameUtil.getInstance().prepareApp(context, pkg);
                        if (GameUtil.getInstance().checkApp(pkg, context)) {
                            GameUtil.getInstance().refreshApps(context);
                        }
                        if (VersionManager.needEnableOps(pkg)) {
                            PlatSdk.getInstance().enableOps(context, gameInfo.opsInfo, pkg);
                        }
                    }
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }

                    // 更新下载状态
                    versionManager.updateStatus(pkg, VersionManager.STATUS_ADDED);
                    mHandler.removeMessages(ANIM_CALLBACK);
                    Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
                    msg.arg1 = (success ? 0 : 1);
                    // A recommendation refresh is requested only if the adapter was destroyed
                    // while the add ran and GameUtil asks for one.
                    msg.arg2 = (mDestroyed && GameUtil.needRefreshRecomm() ? 1 : 0);
                    long endTime = System.currentTimeMillis();
                    // The result is posted after at least about one second. If the work took 300
                    // ms, differ is -700 and the delay is 1000 ms; if it took 1500 ms, the delay
                    // is 0.
                    long differ = (endTime - startTime) - 1000;
                    mHandler.sendMessageDelayed(msg, differ > 0 ? 0 : 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure path releases the wake lock and posts the same callback, so the
                    // animation always ends.
                    if (mWakeLock != null) {
                        mWakeLock.release();
                        mWakeLock = null;
                    }

                    mHandler.removeMessages(ANIM_CALLBACK);
                    Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
                    msg.arg1 = (success ? 0 : 1);
                    msg.arg2 = (mDestroyed && GameUtil.needRefreshRecomm() ? 1 : 0);
                    long endTime = System.currentTimeMillis();
                    long differ = (endTime - startTime) - 1000;
                    mHandler.sendMessageDelayed(msg, differ > 0 ? 0 : 1000);
                }

                // Cleared after both paths, so an exception in the worker does not block later
                // adds.
                mAdding = false;
            }
        }.start();
    }


    /**
     * Draws the default icon as the view's background, scaled to the w_app dimension and rounded
     * by round_radius; the unscaled drawable is used when no bitmap comes back.
     */
    private void getdefaultIcon(ImageView defaultIcon) {
        Resources res = mContext.getResources();
        Drawable drawable = res.getDrawable(R.drawable.default_icon);
        if (defaultIcon != null) {
            Bitmap bitmap = GameUtil.drawableToBitmap(drawable);
            int width = ResourceUtil2.dimToPx(mContext, "w_app");
            bitmap = ResourceUtil2
                    .scalBitmap(mContext, bitmap, (float) width, (float) width);
            int radius = ResourceUtil2.dimToPx(mContext, "round_radius");
            bitmap = ResourceUtil2.drawableToRoundBitmap(bitmap, radius, radius);
            BitmapDrawable icon = null;
            if (bitmap != null) {
                icon = new BitmapDrawable(mContext.getResources(), bitmap);
            }
            Versioning.setBackground(defaultIcon, icon != null ? icon : drawable);
        }
    }


  /**
   * Uses type 0, which selects the no-wifi download text.
   */
  private void showAdToastDialog(GaltenorAppInfo appInfo) {
        showAdToastDialog(appInfo, 0);
    }


  /**
   * The dialog is built once and cached in updateDialog, so its text depends on the type given
   * when it was built. Both buttons only dismiss it and clear the field, which makes the next call
   * build it again. The window is sized to the full display width and height.
   */
  private void showAdToastDialog(GaltenorAppInfo appInfo, int type) {

        if (updateDialog == null) {

            ViewGroup updateMessageView = (ViewGroup) LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.bb5, null);

            Versioning.setBackgroundDrawable(R.drawable.ud2,
                    updateMessageView.findViewById(R.id.ll_UpdateVersion), mContext.getResources());

            // 标题
            TextView title = updateMessageView.findViewById(R.id.tv_UpdateVersion_title);
            title.setText(R.string.ad_download);

            // 提示消息
            TextView updateContentText = updateMessageView.findViewById(R.id.tv_about_updateContent);
            updateContentText.setText(type == DIALOG_TYPE_DOWNLOAD_CONFIRM ? R.string.download_confirm : R.string.new_no_wifi_ad_download);

            // 取消按钮
            TextView laterUpdateBnt = updateMessageView.findViewById(R.id.btn_about_noUpdate);
            laterUpdateBnt.setText(R.string.exit_dialog_no);

            laterUpdateBnt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        updateDialog = null;
                    }

                }

            });
            // 确认按钮
            TextView yesUpdateBnt = updateMessageView.findViewById(R.id.btn_about_yesUpdate);
            yesUpdateBnt.setText(R.string.exit_dialog_yes);

            yesUpdateBnt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                        updateDialog = null;
                    }

                }
            });

            updateMessageView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            updateDialog = new Dialog(mContext, R.style.pay_custom_dialog_theme);
            updateDialog.setContentView(updateMessageView);

            Window dialogWindow = updateDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            WindowManager m = (WindowManager) (updateMessageView.getContext())
                    .getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            int p_width = d.getWidth();
            int p_height = d.getHeight();

            lp.width = p_width;
            lp.height = p_height;

            dialogWindow.setAttributes(lp);

        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

  /**
   * Cached ad dialog; null whenever none has been built or the last one was closed by a button.
   */
  private Dialog updateDialog = null;

  private void cancelUploadProgress() {
    }
}

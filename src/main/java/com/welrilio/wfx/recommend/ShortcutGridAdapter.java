/*
 * Fills a three-column grid in which each cell is a square a third of the screen wide. The cells
 * come in sections, in this order: an optional private cell, the user's app shortcuts (mAppList),
 * recommended games (the static recommNum), offline ad entries (offLineData), and optional luck,
 * add and share cells. getCount adds up the section sizes, and getItemViewType maps a position to
 * its section using running totals. getView reuses or inflates a holder for that type and hands
 * off to getUseView, getRecomView, getAdvView or getLuckView, which attach click handlers. Those
 * handlers launch apps through AppStartupManager, open a lock screen, or run addApp on a worker
 * thread. The worker thread reports back through mHandler, and several handlers share the
 * delete-mode flag isDeleState.
 */
package com.welrilio.wfx.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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

import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.TempFileNames;
import com.galtenor.kxqp.util.ViewUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.ApkInstaller;
import com.welrilio.wfx.app.AppState;
import com.welrilio.wfx.app.ContextProvider;
import com.welrilio.wfx.app.GameRecommendManager;
import com.welrilio.wfx.app.RecommendGame;
import com.welrilio.wfx.launch.AppStartupManager;
import com.welrilio.wfx.launch.BaseAppAdapter;
import com.welrilio.wfx.app.launch.DataChangeListener;
import com.welrilio.wfx.app.launch.DeleteModeListener;
import com.welrilio.wfx.launch.ImageCache;
import com.welrilio.wfx.app.launch.ScreenUtil;
import com.galtenor.kxqp.util.StringUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.app.launch.UninstallHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the shortcut grid; items in mAppList are stored untyped and cast to GaltenorAppInfo
 * wherever they are read.
 */
public class ShortcutGridAdapter extends BaseAppAdapter {
	public static final String TAG = "AppShortcutGridAdapter";
	/**
	 * Rebuilt from scratch by addList. Its size sets where the recommend, ad and later sections
	 * begin, so any change to it shifts every later position.
	 */
	private List mAppList = new ArrayList();
	protected Context mContext;
	/**
	 * Gets this adapter at construction and is recreated on each reInit, so code holding an older
	 * reference keeps the previous animator.
	 */
	private RecommendAnimator iconAnimation;
	private AppStartupManager mStartupManager;
	private DataChangeListener mDataListener;
	public static final String FLAG = "flag";
	/**
	 * Keyed by package name and refilled in addList with recommended games of category 0 or 1
	 * whose status is not 4. It acts as the filter for which entries of the incoming data are
	 * shown.
	 */
	private Map<String, RecommendGame> mGameDetailMap = new HashMap<String, RecommendGame>();

	/**
	 * Message codes for mHandler. Each must be distinct because handleMessage dispatches on
	 * msg.what alone.
	 */
	private static final int MSG_FINISH = 0;
	private static final int MSG_CANCEL_UPLOAD_DIALOG = 1;
	private static final int MSG_STOP_LAUNCHING_ANIM = 6;
	private static final int MSG_STOP_OFFLINE_ANIM = 0x42;
	private static final int MSG_DELAY_START = 0x7;
	private static final int ANIM_CALLBACK = 3;
	private static final int REMOVE_ALL_VIEW = 2;

	public static final String DELE_ACTION = ".action.dele";
	public static final String ACTION_DLOADCOMP = ".action.downloadcomp";
	public static final String GAMELIB = "gamelib";
	/**
	 * Section toggles read by getCount, getItemViewType and getItem. A host that changes one must
	 * then call notifyDataSetChanged, or positions and counts stop matching the grid.
	 */
	public boolean needAddPriv = false;
	public boolean needRecomm = true;
	public boolean needAddPlus = false;
	public boolean needAddShare = false;
	public boolean needTryLuck = false;
	public boolean needAdv = true;
	public boolean needBdAd = false;
	/**
	 * True while cells show delete controls. Long presses set it; the delete broadcast, clicks on
	 * ad or luck cells and setIsDelete clear it.
	 */
	public boolean isDeleState = false;
	private int screenWidth;
	public boolean isPrivate = false;
	/**
	 * While true, a tap on the last app cell still shows its popup but skips onClickCallback.
	 * setInstallingLastUseItem acts on the change from true to false.
	 */
	public boolean mInstallingLastUseItem = false;
	/**
	 * Static, so it is shared by every adapter instance. While a worker thread from addApp is
	 * running, further addApp calls are dropped.
	 */
	private static boolean mAdding;
	private static final int MSG_DELAY_ADD = 8;
	private static final int MSG_START_LAST_APP = 5;
	/**
	 * Static and shared across instances; it may be null, which getCount and checkList treat as
	 * zero. getRecomView removes entries from it in delete mode, and onDestroy clears it.
	 */
	public static List<RecommendGame> recommNum;
	public final boolean DEBUG = false;
	public int splashPostion = 2;

	/**
	 * Static popup slot, reset to null by the constructor and by reInit. dismissPopWindow closes
	 * it.
	 */
	public static PopupWindow mPopupWindow;

	/**
	 * Ad entries for the ADV section. When it is null or empty the section adds no cells and
	 * getAdvView binds nothing.
	 */
	private List<GaltenorAppInfo> offLineData;
	/**
	 * Reset to -1 when ad index 0 is bound and incremented for each bound ad whose adt is "1", so
	 * it tracks how many such ads have been drawn since the first cell.
	 */
	private int iconAdIdnex = -1;
	/**
	 * offLineAppInfo, offLineIntent and offLineDstatus are captured when an ad cell is tapped and
	 * consumed later by the REMOVE_OFFLINE_VIEW message.
	 */
	private GaltenorAppInfo offLineAppInfo;
	private Intent offLineIntent;
	private int offLineDstatus;
	private String packageName;
	public static final String GAMEID = "gameid";
	public static final String GAMETYPE = "gametype";
	public static final String LEVEL = "level";
	public static final String GAMENAME = "gamename";
	public static final String AUTODL = "autodl";
	public static final String URL = "urlpath";
	public static final String PATCH = "patch";
	public static final String SAVEPATH = "savePath";
	public static final String GETTIME = "gettime";
	public static final String FORCEUPDATE = "forceUpdate";
	public static final String ICONURL = "iconurl";
	public static final String VERSION_2 = "version";
	public static final String TYPE_AD_AWARD = "10";
	public static final String NMD5 = "nmd5";
	public static final String OMD5 = "omd5";
	public static final String DMD5 = "dmd5";
	public static final String NOTIFYTITLE = "notifytitle";
	public static final String NOTIFYMSG = "notifymsg";
	public static final String CANCEL_DOWNLOADING = "canceldownloading";
	public String mStartPath;
	public static String sInstallPackageName;
	/**
	 * Static wake lock shared by all addApp threads. Each thread releases any previous lock before
	 * taking a new one.
	 */
	private static PowerManager.WakeLock mWakeLock;
	/**
	 * Time of the last redraw triggered by setDownloadProgress, used to throttle progress-only
	 * updates.
	 */
	private long updateTime;
	private static final int MSG_OFFLINE_AD_INSTALL = 0x14;
	private static final int REMOVE_OFFLINE_VIEW = 0x16;
	private SharedPreferences spSetDele;
	private SharedPreferences spLock;
	private SharedPreferences spOffLineAd;

	public static final int LIST_TYPE_DOWNLOADED = 0;
	public static boolean isClicked = false;

	/**
	 * Computes screenWidth once for cell sizing, then calls reInit, which sets iconAnimation and
	 * mPopupWindow again.
	 */
	public ShortcutGridAdapter(Context context) {
		mContext = context;
		iconAnimation = new RecommendAnimator(context, this);
		packageName = mContext.getPackageName();
		mPopupWindow = null;
		screenWidth = ScreenUtil.getScreenSize(mContext).x;
		reInit(context);
	}

	/**
	 * Points the adapter at a new context: recreates the animator and startup manager, reopens the
	 * three preference files, and registers the delete-action receiver on that context. Each call
	 * registers the receiver again on whatever context is passed.
	 */
	public void reInit(Context context) {
		mContext = context;
		iconAnimation = new RecommendAnimator(context, this);
		spLock = mContext.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
		spSetDele = mContext.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
		spOffLineAd = mContext.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
		IntentFilter f = new IntentFilter();
		f.addAction(mContext.getPackageName() + DELE_ACTION);
		mContext.registerReceiver(receiver, f);
		mPopupWindow = null;
		mStartupManager = new AppStartupManager(mContext);
	}

	public void setDataChangeListener(DataChangeListener mDataListener) {
		this.mDataListener = mDataListener;
	}

	/**
	 * Listens for the package-scoped delete action. It leaves delete mode, tells the host if the
	 * context implements DeleteModeListener, and redraws so delete badges disappear.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((mContext.getPackageName() + DELE_ACTION).equals(action)) {
				isDeleState = false;
				if (mContext instanceof DeleteModeListener) {
					((DeleteModeListener) mContext).onDeleteModeChanged(false);
				}
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Returns the field as it is, null included.
	 */
	public RecommendAnimator getIconAnimation() {
		if (iconAnimation != null) {
			return iconAnimation;
		}
		return null;
	}

	/**
	 * Redraws at once so every cell picks up the new delete-mode state.
	 */
	public void setIsDelete(boolean isDeleState) {
		this.isDeleState = isDeleState;
		notifyDataSetChanged();
	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that built the
	 * adapter. Worker threads in addApp post here so that animation and launch work happens on
	 * that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				// Casting null does not throw in Java, so the null check after the cast still
				// guards finish().
				Activity rActivity = (Activity) mContext;
				if (mContext != null) {
					rActivity.finish();
				}
				break;
			case MSG_CANCEL_UPLOAD_DIALOG:
				cancelUploadProgress();
				break;
			// Launches the last shortcut. setInstallingLastUseItem posts this when installing of
			// the last item ends while the animation is still active.
			case MSG_START_LAST_APP:
				GaltenorAppInfo item = (GaltenorAppInfo) mAppList.get(mAppList.size() - 1);
				if (item != null) {
					startApp(item);
				}
				break;
			// Sent 60000 ms after a launch popup is shown, as a timeout. It lets the animator
			// resume and fade out if nothing dismissed it earlier.
			case MSG_STOP_LAUNCHING_ANIM:
				iconAnimation.setSuspended(false);
				iconAnimation.dismissAfterDelay();
				break;
			// Launches every ad entry whose adt is "0", in list order.
			case MSG_OFFLINE_AD_INSTALL:
				Log.e(TAG, "开始离线广告");
				if (offLineData != null && offLineData.size() > 0) {
					for (int i = 0; i < offLineData.size(); i++) {
						if (!StringUtil.isEmpty(offLineData.get(i).getAdt()) && "0".equals(offLineData.get(i).getAdt())) {
							startApp(offLineData.get(i));
						}
					}
				}
				break;
			case MSG_STOP_OFFLINE_ANIM:
				iconAnimation.dismissIfShowing(mContext);
				break;
			// Result of an addApp worker. arg1 0 means the game was found, which sets mode 1;
			// otherwise mode is -1. arg2 1 means the adapter was destroyed while the VM was ready,
			// and a recommend refresh broadcast is sent so another screen can update.
			case ANIM_CALLBACK:
				iconAnimation.stopAnimation();
				if (msg.arg1 == 0) {
					iconAnimation.setMode(1);
					if (msg.arg2 == 1 && mContext != null) {
						Intent intent = new Intent(mContext.getPackageName() + GameRecommendManager.ACTION_REFRESH_SUFFIX);
						intent.putExtra("type", GameRecommendManager.TYPE_RECOMMEND);
						intent.putExtra("refreshRecomm", true);
						mContext.sendBroadcast(intent);
					}
				} else {
					iconAnimation.setMode(-1);
				}
				iconAnimation.clearOverlay();
				break;
			case MSG_DELAY_ADD:
				// Deletes a temporary file named by TempFileNames in the app data directory before
				// retrying; any error here is ignored so the retry still happens.
				try {
					File file = new File(mContext.getApplicationInfo().dataDir + File.separator
							+ TempFileNames.getInstance().nextName());
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {

				}
				String pkgName = (String) msg.obj;
				if (pkgName != null && pkgName.length() > 0) {
					// Retries with delay=false so this message cannot schedule itself again.
					addApp(pkgName, mContext, false);
				}
				break;
			case REMOVE_OFFLINE_VIEW:

				iconAnimation.resetWithTarget();
				// Starts the captured launch intent only when the download status was 5 or the ad
				// is not a forced update.
				if (offLineIntent != null && offLineAppInfo != null
						&& (offLineDstatus == 5 || !offLineAppInfo.getForceUpdate())) {
					mContext.startActivity(offLineIntent);

				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Read by the addApp worker thread to build arg2 of ANIM_CALLBACK.
	 */
	private boolean mDestroyed = false;

	/**
	 * Clears the shared static recommNum, so every other instance loses its recommend cells too.
	 * It then nulls mContext, after which startApp and the click handlers that check mContext do
	 * nothing.
	 */
	public void onDestroy() {
		mDestroyed = true;
		if (recommNum != null) {
			recommNum.clear();
		}
		if (mAppList != null) {
			mAppList.clear();
		}
		iconAnimation.dismissAfterDelay();
		mContext = null;

	}

	public void onStop() {

	}

	public void onStart() {

	}

	/**
	 * Redraws only when the list exists.
	 */
	public void clear() {
		if (mAppList != null) {
			mAppList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public void addList(List<GaltenorAppInfo> data) {
		boolean isEmpty = data == null || data.isEmpty();

		mGameDetailMap.clear();
		mAppList.clear();
		GameRecommendManager gameRecommendManager = GameRecommendManager.getInstance();
		gameRecommendManager.init(mContext);
		List<RecommendGame> recommendGames = gameRecommendManager.getRecommendGames(false);
		for (RecommendGame game : recommendGames) {
			Log.d(TAG, "addList()" + game.name + "  CID = " + game.category);
			if (game.category == 0 || game.category == 1) {
				if (game.status != 4) {
					mGameDetailMap.put(game.pkgName, game);
				}
			}
		}

		if (!isEmpty) {
			for (GaltenorAppInfo appInfo : data) {
				boolean isExistSame = false;
				// Scans the whole kept list for each incoming entry, so the cost grows with the
				// square of the list size.
				for (GaltenorAppInfo shortcutInfo : (List<GaltenorAppInfo>) mAppList) {
					if (shortcutInfo.getAppPackageName().equals(appInfo.getAppPackageName())
							&& shortcutInfo.getGameType().equals(appInfo.getGameType())) {
						isExistSame = true;
					}
				}
				if (!isExistSame) {// 确保刷新数据时不会重复添加一样的android应用
					if (mGameDetailMap.containsKey(appInfo.getAppPackageName()) || appInfo.appType == -1) {
						mAppList.add(appInfo);
					}

				}
			}
		}
		// mInApk is static and starts at -1, so this asset probe runs once per process. It becomes
		// 1 when assets/extract/3rd/config lists any file, and stays 0 if listing fails.
		if (mInApk < 0) {
			mInApk = 0;
			try {
				int len = ContextProvider.getContext(mContext).getAssets().list("extract/3rd/config").length;
				if (len > 0) {
					mInApk = 1;
				}
			} catch (Exception e) {
			}
		}
		// While an ad is showing, the data changes but the redraw waits for a later
		// notifyDataSetChanged.
		if (!AppState.adShowing) {
			notifyDataSetChanged();
		}
	}

	private void updateData() {
		notifyDataSetChanged();
	}

	/**
	 * Finds the first shortcut whose game id matches and maps the reported status onto it. Status
	 * 0 becomes 2 and raises progress but never lowers it. Status 2 becomes 2. For both, an entry
	 * already at 4 is left alone. Statuses 4 and 6 are copied. Other statuses leave the entry
	 * unchanged.
	 */
	public void setDownloadProgress(String gameId, int downloadStatus, int progress) {

		if (gameId == null || mAppList == null || mAppList.isEmpty()) {
			return;
		}
		boolean isExist = false;
		int index = 0;
		GaltenorAppInfo appInfo = null;
		for (Iterator localIterator = mAppList.iterator(); localIterator.hasNext();) {
			appInfo = (GaltenorAppInfo) localIterator.next();
			if (gameId.equals(appInfo.getGameId())) {
				index = mAppList.indexOf(appInfo);
				isExist = true;
				break;
			}
		}

		if (isExist) {
			switch (downloadStatus) {
			case 0:
				if (appInfo.getDownloadStatus() != 4) {
					appInfo.setDownloadStatus(2);
					if (progress > appInfo.getDownloadProgress()) {
						appInfo.setDownloadProgress(progress);
					}
				}
				break;
			case 2:
				if (appInfo.getDownloadStatus() != 4) {
					appInfo.setDownloadStatus(2);
					GameRecommendManager.getInstance();

				}
				break;
			case 4:
				appInfo.setDownloadStatus(4);
				GameRecommendManager.getInstance();
				break;
			case 6:
				appInfo.setDownloadStatus(6);
				GameRecommendManager.getInstance();
				break;
			}
			// Writes back the same object at the same index, so list order is kept.
			mAppList.set(index, appInfo);
			long time = System.currentTimeMillis();
			// Throttles redraws for progress updates: within 1000 ms of the last redraw, an update
			// at 90% or below is stored but not drawn. Example: redraw at t=0 with 10%, t=400 ms
			// with 20% is skipped, t=1100 ms with 30% redraws. Statuses 2, 4 and 6 always redraw.
			if (downloadStatus != 4
					&& downloadStatus != 2
					&& downloadStatus != 6 && time - updateTime < 1000 && progress <= 90) {
				return;
			}
			updateTime = time;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns null only when the list is null; otherwise package names in grid order.
	 */
	public ArrayList getAppPackageNameList() {
		if (mAppList == null) {
			return null;
		}
		ArrayList<String> ret = new ArrayList<String>();
		for (GaltenorAppInfo appInfo : (List<GaltenorAppInfo>) mAppList) {
			ret.add(appInfo.getAppPackageName());
		}
		return ret;
	}

	/**
	 * Returns the live list, so a caller that changes it changes the grid, and must then call
	 * notifyDataSetChanged.
	 */
	public List getAppInfoList() {
		return mAppList;
	}

	@Override
	public void uninstallApp(GaltenorAppInfo appInfo) {
		UninstallHelper helper = new UninstallHelper();
		helper.init(mContext, this, getAppInfoList(), offLineData);
		helper.uninstall(appInfo);
	}

	@Override
	public int getCount() {
		int cnt = mAppList.size();
		if (needAddPriv) {
			cnt += 1;
		}
		if (needAddPlus) {
			cnt += 1;
		}
		if (needAddShare) {
			cnt += 1;
		}
		if (recommNum != null && needRecomm) {
			cnt += recommNum.size();
		}
		if (needTryLuck) {
			cnt += 1;
		}

		if (needAdv) {
			if (offLineData != null && offLineData.size() > 0) {
				cnt += offLineData.size();
			}
		}

		return cnt;
	}

	@Override
	public Object getItem(int position) {
		if (needAddPriv) {
			if (position == 0) {
				return null;
			}
		}
		int end = needAddPriv ? 1 : 0;
		if (position < mAppList.size() + (needAddPriv ? 1 : 0)) {
			return mAppList.get(position - end);
		}
		return null;
	}

	/**
	 * 检查对应集合，如需要显示则返回其大小
	 */
	private int checkList(List<?> list) {
		int size = list == null ? 0 : list.size();
		if (list == recommNum && !needRecomm) {
			size = 0;
		}
		return size;
	}

	/**
	 * 获取对应items的种类
	 */
	@Override
	public int getItemViewType(final int position) {
		int offset = needAddPriv ? 1 : 0;
		if (offset != 0 && position == 0)
			return TYPE_SECRET;
		if (position < mAppList.size() + offset)
			return USE_TYPR;
		if (position < checkList(recommNum) + checkList(mAppList) + offset)
			return RECOMM_TYPR;
		if (needAdv == true)
			if (position < checkList(recommNum) + checkList(mAppList) + checkList(offLineData) + offset)
				return ADV_TYPR;
		if (needTryLuck)
			if (position < checkList(recommNum) + checkList(mAppList) + 1 + checkList(offLineData) + offset)
				return LUCK_TYPR;
		if (needAddPlus)
			if (position < checkList(recommNum) + checkList(mAppList) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1 + offset)
				return ADD_TYPR;
		return SHARE_TYPR;
	}

	/**
	 * 显示操作区的快捷方式
	 */
	private void getUseView(final UseViewHolder viewHolder, final int position, final View convertView) {
		final GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(position);
		final RelativeLayout base = viewHolder.root;
		final TextView appName = viewHolder.name;
		if (needAddPriv) {
			ImageView frontImage = viewHolder.frontImage;
			frontImage.setVisibility(View.VISIBLE);
		}
		final ImageView appIconView = viewHolder.icon;
		appIconView.setVisibility(View.VISIBLE);

		appName.setText(appInfo.getAppName());
		BitmapDrawable drawable = new BitmapDrawable(appInfo.getAppIcon());
		if (appInfo.getAppIcon() == null) {
			drawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_icon);
		}
		String pkgName = appInfo.getAppPackageName();
		Bitmap roundBitmap = GameUtil.getIconBitmap(drawable, pkgName, appInfo.getUid());
		drawable = new BitmapDrawable(roundBitmap);

		// MODE_MULTI_PROCESS on API 11 and above makes the read pick up values written by other
		// processes.
		SharedPreferences sp = mContext.getSharedPreferences("pkgUpdateInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS);
		if (sp.getBoolean(appInfo.getAppPackageName(), false)) {
			// Greys the icon only within 60 s of the stored updateTime. The absolute value treats
			// a stored time in the future the same way.
			if (Math.abs(System.currentTimeMillis() - sp.getLong("updateTime", 0)) < 1000 * 60) {
				drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
		}
		if (Build.VERSION.SDK_INT >= 16) {
			appIconView.setBackground(drawable);
		} else {
			appIconView.setBackgroundDrawable(drawable);
		}
		// Records the click time before anything else, delete mode included. Outside delete mode,
		// and with no ad showing, it shows the launch popup with a 60 s stop timeout unless the
		// package is installing, then calls onClickCallback.
		viewHolder.root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isClicked = true;
				if (null != mContext) {
					SharedPreferences isClickTime = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
					Editor edit = isClickTime.edit();
					long time = System.currentTimeMillis();
					edit.putLong("clickTime", time);
					edit.commit();
				}
				if (isDeleState) {
					return;
				} else {
					if (AppState.adShowing) {
						ToastUtil.showToast(mContext, R.string.toast_adv_animation, ToastUtil.DEFAULT_DURATION);
					} else {
						if (!ApkInstaller.getInstance().isInstalling(appInfo.getAppPackageName(), appInfo.getUid())) {
							iconAnimation.showAppPopup(appInfo, v, !needAddPriv);
							mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
							mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM, 60000);
						}
						// With the private cell on (offset 1), the last app sits at position
						// mAppList.size(), so that is the cell skipped while it is installing.
						if (!mInstallingLastUseItem || position != mAppList.size()) {
							onClickCallback(appInfo);
						}
					}
				}
			}
		});
		ImageView editButton = viewHolder.editButton;
		// The edit hint appears only while AppState.mode is 0.
		if (AppState.mode == 0) {
			editButton.setImageResource(R.drawable.edit_icon_position_hint);
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
		viewHolder.root.setLongClickable(true);
		// Enters delete mode on long press unless this is the private grid. The long press is
		// always consumed so no click follows.
		viewHolder.root.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (AppState.adShowing) {
					ToastUtil.showToast(mContext, R.string.toast_adv_animation, ToastUtil.DEFAULT_DURATION);
					return true;
				}
				if (!needAddPriv) {
					isDeleState = true;
					if (mContext instanceof DeleteModeListener) {
						((DeleteModeListener) mContext).onDeleteModeChanged(true);
					}
					notifyDataSetChanged();
				}
				return true;
			}
		});

	}

	/**
	 * position here is an index into offLineData worked out by getView, not a grid position. Index
	 * 0 resets iconAdIdnex before later ads increment it.
	 */
	private void getAdvView(final AdViewHolder viewHolder, final int position, final View convertView) {
		if (position == 0) {
			iconAdIdnex = -1;
		}
		Log.d(TAG, "needAdv+..." + position);
		ImageView icon = null;
		if (offLineData != null && offLineData.size() > 0) {
			icon = viewHolder.icon;
			final ImageView hintPoint = viewHolder.hintPoint;
			hintPoint.setImageResource(R.drawable.point_new);
			hintPoint.setVisibility(View.VISIBLE);
			// The red dot shows until the ad name appears in the clicked-names preference.
			if (isClickedOffLineAd(((GaltenorAppInfo) offLineData.get(position)).getAppName())) {
				hintPoint.setVisibility(View.GONE);
			} else {
				hintPoint.setVisibility(View.VISIBLE);
			}

			if (position >= 0 && position < offLineData.size()) {
				String iconPath = ((GaltenorAppInfo) offLineData.get(position)).getIconPath();
				Bitmap bmap = ((GaltenorAppInfo) offLineData.get(position)).getAppIcon();
				// Tries icon sources in order: a decoded file at iconPath, the bitmap already on
				// the entry, the image cache, then the default icon with an async load when the
				// path starts with http.
				if (iconPath != null) {
					Bitmap bitmap = RecommendAnimator.decodeBitmapFile(iconPath);
					if (bitmap != null) {
						icon.setImageBitmap(bitmap);
					} else if (bmap != null) {
						icon.setImageBitmap(bmap);
					} else {
						bitmap = ImageCache.getInstance().getBitmap(iconPath);
						if (bitmap != null) {
							icon.setImageBitmap(bitmap);
						} else {
							getdefaultIcon(icon);
							icon.setImageDrawable(null);
							if (iconPath != null && iconPath.toLowerCase().startsWith("http")) {
								ImageCache.getInstance().loadImage(mContext, iconPath, icon, true, false);
							}
						}
					}
				}

				viewHolder.name.setText(((GaltenorAppInfo) offLineData.get(position)).getAppName());
				if ("2".equals(((GaltenorAppInfo) offLineData.get(position)).getAdt())) {

				}
				String adt = ((GaltenorAppInfo) offLineData.get(position)).getAdt();
				if (!StringUtil.isEmpty(adt) && adt.equals("1")) {
					iconAdIdnex++;
				}
			}

			viewHolder.root.setLongClickable(true);
			// Long press uninstalls only ads with adt "0"; for any other ad it is still consumed.
			viewHolder.root.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					GaltenorAppInfo appInfo = (GaltenorAppInfo) offLineData.get(position);

					if (appInfo != null && appInfo.getAdt() != null && appInfo.getAdt().equals("0")) {
						@SuppressWarnings("unused")
						String time = appInfo.getGetime();
						uninstallApp((GaltenorAppInfo) offLineData.get(position));
					}
					return true;
				}

			});
			// Ads with adt "1" get no click handler, and returning here also skips the image
			// prefetch below.
			if ("1".equals(((GaltenorAppInfo) offLineData.get(position)).getAdt())) {
				convertView.setOnClickListener(null);
				return;
			} else {

				// On tap: an ad showing gives a toast, delete mode is exited, and only adt "0" ads
				// go further. The ad is marked clicked, its image is prefetched, and its status
				// and launch intent are captured before deciding between the dialog and a launch.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AppState.adShowing) {
							ToastUtil.showToast(mContext, R.string.toast_adv_animation, ToastUtil.DEFAULT_DURATION);
						} else {
							if (isDeleState) {
								isDeleState = false;
								if (mContext instanceof DeleteModeListener) {
									((DeleteModeListener) mContext).onDeleteModeChanged(false);
								}
								notifyDataSetChanged();
								return;
							}
							String adt = ((GaltenorAppInfo) offLineData.get(position)).getAdt();
							if (StringUtil.isEmpty(adt) || !"0".equals(adt)) {
								return;
							}

							hintPoint.setVisibility(View.GONE);
							if (!isClickedOffLineAd(((GaltenorAppInfo) offLineData.get(position)).getAppName())) {
								addClickOfflineName(((GaltenorAppInfo) offLineData.get(position)).getAppName());
							}
							offLineAppInfo = ((GaltenorAppInfo) offLineData.get(position));
							String imurl = offLineAppInfo.getProic();
							if (imurl != null && imurl.length() > 0) {
								String path = Environment.getExternalStorageDirectory().getPath() + "/proic";
								// Keeps the slash by taking the substring from the last '/'
								// itself. "img/a.png" gives ".../proic/a.png", and a bare "a.png"
								// gets "/" added in front.
								String imgPath = path + (imurl.lastIndexOf("/") >= 0 ? imurl.substring(imurl.lastIndexOf("/") + 0) : ("/" + imurl));
								File f = new File(imgPath);
								if (!f.exists()) {
									downImg(imurl, imgPath);
								}
							}
							offLineDstatus = offLineAppInfo.getDownloadStatus();
							PackageManager pm = mContext.getPackageManager();
							offLineIntent = pm.getLaunchIntentForPackage(((GaltenorAppInfo) offLineData.get(position)).getAppPackageName());
							ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext()
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo mobNetInfo = mConnectivityManager
									.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
							if (activeNetInfo != null && activeNetInfo.isAvailable()) {
								activeNetInfo.isConnected();
							}
							String mSavePath = offLineAppInfo.getPath();
							// The flag is parsed as a decimal integer, so a non-numeric flag
							// throws NumberFormatException. is3gAppData is set when the value has
							// bit 4.
							int mLevel = offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag().length() > 0 ? Integer
									.parseInt(offLineAppInfo.getFlag()) : 0;
							boolean fileExist = false;
							fileExist = new File(mSavePath).exists();
							boolean is3gAppData = (mLevel & 4) == 4;

							// Asks for confirmation instead of launching when the app has no
							// launch intent, its status is neither 1 nor 5, cid is non-zero, bit 4
							// is clear, and mobile data is connected.
							if (offLineIntent == null && offLineDstatus != 1
									&& offLineDstatus != 5
									&& offLineAppInfo.cid != 0 && !is3gAppData
									&& (mobNetInfo != null && mobNetInfo.isConnected())) {
								showAdToastDialog(offLineAppInfo);
								return;
							} else {

								// For a downloaded game-type "1" entry whose file exists, it shows
								// the launch popup with its 60 s timeout before starting. Every
								// other case starts directly.
								if (fileExist && offLineDstatus == 1
										&& offLineAppInfo.getPlayTime() >= 0
										&& String.valueOf(1).equals(offLineAppInfo.getGameType())) {
									iconAnimation.showAppPopupWithIcon(offLineAppInfo, mContext, v);
									mHandler.removeMessages(MSG_STOP_LAUNCHING_ANIM);
									mHandler.sendEmptyMessageDelayed(MSG_STOP_LAUNCHING_ANIM, 60000);
									startApp(offLineAppInfo);
								} else {
									startApp(offLineAppInfo);
									String appPath = GameRecommendManager.getInstance().getCachePath(offLineAppInfo.getAppPackageName());
									if (new File(appPath).exists()) {
										if (fileExist && offLineDstatus == 5) {
										}
									}
								}

							}

						}
					}
				});
			}
			// Prefetches the ad's image on each bind so it is cached before any tap, using the
			// same path rule as the click handler.
			if (offLineData != null && position >= 0 && position < offLineData.size()) {
				String imurl = ((GaltenorAppInfo) offLineData.get(position)).getProic();
				if (imurl != null && imurl.length() > 0) {
					String path = Environment.getExternalStorageDirectory().getPath() + "/proic";
					String imgPath = path + (imurl.lastIndexOf("/") >= 0 ? imurl.substring(imurl.lastIndexOf("/") + 0) : ("/" + imurl));
					File f = new File(imgPath);
					if (!f.exists()) {
						downImg(imurl, imgPath);
					}
				}
			}
		}
	}

	@SuppressWarnings("finally")
	public void downImg(final String urlStr, final String imgPath) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int l = 0;
				int читать = 0;
				byte буфер[] = new byte[1024];
				String path = Environment.getExternalStorageDirectory().getPath() + "/proic";
				String newPathStr = imgPath + ".dload";
				HttpURLConnection connection = null;
				RandomAccessFile fileOutputStream = null;
				BufferedInputStream input = null;
				try {
					File file = new File(path);
					file.mkdirs();
					File theFile = new File(newPathStr);
					URL url = new URL(urlStr);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					connection.setRequestProperty("Accept-Encoding", "identity");
					// If a partial file exists, it asks for the rest with a Range header. A 206
					// reply appends. Otherwise a fresh request compares sizes: equal means the
					// partial file is complete and is renamed; smaller than the server's size
					// gives up and keeps it; anything else, including an unknown length of -1,
					// deletes it and restarts from byte 0.
					if (theFile.exists()) {
						l = (int) theFile.length();
						connection.setRequestProperty("Range", "bytes=" + l + "-");
						if (connection.getResponseCode() == 206) {

						} else {
							connection.disconnect();
							connection = (HttpURLConnection) url.openConnection();
							connection.setRequestProperty("Accept-Encoding", "identity");
							int serLen = connection.getContentLength();
							if (l == serLen) {
								String fname = newPathStr.substring(0, newPathStr.lastIndexOf(".dload"));
								(new File(fname)).delete();
								new File(newPathStr).renameTo(new File(fname));
								connection.disconnect();
								return;
							} else if (l < serLen) {
								connection.disconnect();
								return;
							}
							theFile.delete();
							l = 0;
						}
					}
					int len = connection.getContentLength();
					// The content length covers only the remaining bytes, so the bytes already on
					// disk are added to get the full size.
					len += l;
					input = new BufferedInputStream(connection.getInputStream());
					fileOutputStream = new RandomAccessFile(theFile, "rw");
					fileOutputStream.seek(l);
					int old = 0;
					while ((читать = input.read(буфер)) != -1) {
						l += читать;
						fileOutputStream.write(буфер, 0, читать);
						int now = (int) ((float) l / len * 100);
						if (now != old) {
							old = now;
						}
					}
					connection.disconnect();
					input.close();
					fileOutputStream.close();
					String fname = newPathStr.substring(0, newPathStr.lastIndexOf(".dload"));
					(new File(fname)).delete();
					new File(newPathStr).renameTo(new File(fname));
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (input != null) {
							input.close();
						}
					} catch (Exception ee) {
					}
				}
			}

		}).start();
	}

	// 记录已点击过的离线广告名称，以分号分隔
	private void addClickOfflineName(String name) {
		// Appends the name to a ';'-separated list in the offLineClick preferences, or starts the
		// list when it is empty.
		String names = spOffLineAd.getString("offLineAdNames", null);
		StringBuilder builder;
		if (names != null && !"".equals(names)) {
			builder = new StringBuilder(names);
			builder.append(";" + name);
		} else {
			builder = new StringBuilder();
			builder.append(name);
		}
		spOffLineAd.edit().putString("offLineAdNames", builder.toString()).commit();
	}

	/**
	 * Needs an exact match on one list element: with "A;B" stored, "B" matches but "AB" does not.
	 */
	private boolean isClickedOffLineAd(String name) {
		String names = spOffLineAd.getString("offLineAdNames", null);
		if (names != null) {
			String[] clickedNames = names.split(";");
			if (clickedNames != null) {
				for (String clickedName : clickedNames) {
					if (name.equals(clickedName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * View type ids returned by getItemViewType and switched on in getView.
	 */
	private static final int USE_TYPR = 0;
	private static final int RECOMM_TYPR = 1;
	private static final int ADV_TYPR = 2;
	private static final int LUCK_TYPR = 3;
	private static final int ADD_TYPR = 4;
	private static final int SHARE_TYPR = 5;
	private static final int TYPE_SECRET = 6;
	private static final int DIALOG_TYPE_DOWNLOAD_CONFIRM = 1;
	/**
	 * Cached dialog. Both buttons dismiss it and set it back to null, so the next call builds it
	 * again with the dialogType then given; while it is cached, a second call only shows it.
	 */
	private Dialog updateDialog = null;

	private void showAdToastDialog(GaltenorAppInfo appInfo) {
		showAdToastDialog(appInfo, 0);
	}

	@SuppressWarnings("deprecation")
	private void showAdToastDialog(final GaltenorAppInfo appInfo, final int dialogType) {
		if (updateDialog == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			ViewGroup view = (ViewGroup) factory.inflate(R.layout.dialog_update_version, null);
			Versioning.setBackgroundDrawable(R.drawable.dr_border_dialog, view.findViewById(R.id.ll_UpdateVersion),
					mContext.getResources());
			// 设置标题文字
			TextView updateTitle = view.findViewById(R.id.tv_UpdateVersion_title);
			updateTitle.setText(R.string.ad_download);
			// 设置更新文字内容
			TextView updateContent = view.findViewById(R.id.tv_about_updateContent);
			updateContent.setText(dialogType == 1 ? R.string.download_confirm : R.string.new_no_wifi_ad_download);
			// 设置文字
			TextView noUpdate = view.findViewById(R.id.btn_about_noUpdate);
			noUpdate.setText(R.string.exit_dialog_no);
			// 设置监听
			noUpdate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (updateDialog != null && updateDialog.isShowing()) { // 如果当前更新弹窗在显示状态，那么关闭弹窗
						updateDialog.dismiss();
						updateDialog = null;
					}
				}
			});

			// 设置是否更新按钮
			TextView yesUpdate = view.findViewById(R.id.btn_about_yesUpdate);
			yesUpdate.setText(R.string.exit_dialog_yes);
			yesUpdate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (updateDialog != null && updateDialog.isShowing()) { // 如果当前更新弹窗在显示状态，那么关闭弹窗
						updateDialog.dismiss();
						updateDialog = null;
					}
				}
			});
			view.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			// 创建对话框
			updateDialog = new Dialog(mContext, R.style.pay_custom_dialog_theme);
			updateDialog.setContentView(view);

			Window window = updateDialog.getWindow();
			window.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams lp = window.getAttributes();

			WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			lp.width = width;
			lp.height = height;
			window.setAttributes(lp);
		}
		if (!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	/**
	 * The long press is consumed so a luck cell cannot start delete mode. A click either leaves
	 * delete mode or opens the lucky activity by class name within this package, in a new task.
	 */
	private void getLuckView(LuckViewHolder viewHolder, View convertView) {
		final ImageView hintPoint = viewHolder.hintPoint;
		viewHolder.root.setLongClickable(true);
		viewHolder.root.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		hintPoint.setImageResource(R.drawable.point_new);
		hintPoint.setVisibility(View.VISIBLE);

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDeleState) {
					isDeleState = false;
					if (mContext instanceof DeleteModeListener) {
						((DeleteModeListener) mContext).onDeleteModeChanged(false);
					}
					notifyDataSetChanged();
				} else {
					hintPoint.setVisibility(View.GONE);

					Intent intent = new Intent();
					intent.setClassName(mContext, "com.excell.nui.sdk.Try_luckyActivity");
					intent.setPackage(mContext.getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

				}
			}
		});
	}

	/**
	 * position is an index into recommNum from getView. Only the title and icon are clamped to the
	 * last entry; both listeners treat an index at or past the size as stale and just redraw.
	 */
	private void getRecomView(RecommViewHolder viewHolder, final int position, View convertView) {
		int index = position >= recommNum.size() ? recommNum.size() - 1 : position;
		String title = recommNum.get(index).name;
		Drawable icon = recommNum.get(index).icon;
		final ImageView hintPoint = viewHolder.hintPoint;
		final ImageView appIconView = viewHolder.icon;
		final TextView appName = viewHolder.name;
		ImageView frontImage = viewHolder.frontImage;
		hintPoint.setImageResource(R.drawable.point_new);
		hintPoint.setVisibility(View.VISIBLE);
		frontImage.setVisibility(View.GONE);
		appIconView.setBackgroundDrawable(icon);
		if (title != null) {
			viewHolder.name.setText(title);
		} else {
			viewHolder.name.setText("");
		}

		// In delete mode the icon and the delete badge shake; otherwise animations are cleared so
		// reused views stop shaking.
		if (isDeleState) {
			ImageView delButton = viewHolder.deleteButton;
			delButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dele));
			delButton.setVisibility(View.VISIBLE);
			appIconView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
			delButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
		} else {
			ImageView delButton = viewHolder.deleteButton;
			delButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_dele));
			delButton.setVisibility(View.GONE);
			delButton.clearAnimation();
			appIconView.clearAnimation();
		}
		viewHolder.root.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (AppState.adShowing) {
					ToastUtil.showToast(mContext, R.string.toast_adv_animation, ToastUtil.DEFAULT_DURATION);
					return true;
				}
				if (position >= recommNum.size()) {
					notifyDataSetChanged();
					return true;
				}
				isDeleState = true;
				if (mContext instanceof DeleteModeListener) {
					((DeleteModeListener) mContext).onDeleteModeChanged(true);
				}
				notifyDataSetChanged();
				return true;
			}
		});

		// Builds a stand-alone app record whose id is the decimal hash code of the title followed
		// by the package name, with download status 1 and cid 0.
		final GaltenorAppInfo appInfo = new GaltenorAppInfo(mContext, recommNum.get(position).pkgName, title, null, "", "",
				"0", String.valueOf(5), ""
						+ (title + recommNum.get(position).pkgName).hashCode(), 0l);
		appInfo.setDownloadStatus(1);

		appInfo.cid = 0;
		// Records the click time first. In delete mode it appends the package to "delepak"
		// separated by ':' ("a", then "a:b") and removes it from the shared recommNum. Otherwise,
		// with no ad showing, it checks the package is installed on the device, then animates and
		// calls addApp, which may defer.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClicked = true;
				if (null != mContext) {
					SharedPreferences isClickTime = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
					Editor edit = isClickTime.edit();
					long time = System.currentTimeMillis();
					edit.putLong("clickTime", time);
					edit.commit();
				}
				if (position >= recommNum.size()) {
					notifyDataSetChanged();
					return;
				} else if (isDeleState) {

					String pn;
					String s = spSetDele.getString("delepak", "");
					if (s != "") {
						pn = s + ":";
					} else {
						pn = "";
					}
					spSetDele.edit().putString("delepak", pn + recommNum.get(position).pkgName).commit();
					recommNum.remove(position);
					notifyDataSetChanged();
				} else {
					if (AppState.adShowing) {
					} else {
						boolean installed = true;
						try {
							mContext.getPackageManager().getPackageInfo(recommNum.get(position).pkgName, 0);
						} catch (NameNotFoundException e) {
							installed = false;
							e.printStackTrace();
						}
						if (!installed) {
							installed = false;
							Toast.makeText(mContext, R.string.uninstall, Toast.LENGTH_SHORT).show();
						} else {
							installed = true;
							hintPoint.setVisibility(View.GONE);
							appIconView.setVisibility(View.GONE);
							iconAnimation.playRecommendAnimation(v, position, appName);
							addApp(recommNum.get(position).pkgName, mContext);
						}
					}
				}
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		View view = convertView;
		packageName = mContext.getPackageName();

		switch (type) {
		case USE_TYPR:
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof UseViewHolder) {
				UseViewHolder tag = (UseViewHolder) convertView.getTag();
			}

			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof UseViewHolder)) {
				view = LayoutInflater.from(mContext).inflate(R.layout.app_category_shortcut_activity_recomm, null);
				Versioning.setBackgroundDrawable(R.drawable.dr_leftmenu_item, view, view.getContext());

				UseViewHolder viewHolder = new UseViewHolder();
				viewHolder.root = (RelativeLayout) view.findViewById(R.id.root_relative);
				viewHolder.root
						.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3));
				viewHolder.frontImage = view.findViewById(R.id.item_front);
				viewHolder.frontImage.setImageResource(R.drawable.icon_front);
				if (!needAddPriv) {
					viewHolder.frontImage.setVisibility(View.GONE);
				}
				viewHolder.hintPoint = view.findViewById(R.id.hint_point);
				viewHolder.hintPoint.setVisibility(View.GONE);
				viewHolder.name = (TextView) view.findViewById(R.id.item_app_name);
				viewHolder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
				viewHolder.editButton = view.findViewById(R.id.edit_item);
				viewHolder.deleteButton = view.findViewById(R.id.delete_item);
				view.setTag(viewHolder);
			}
			else
				view = convertView;

			getUseView((UseViewHolder) view.getTag(), position, view);
			break;

		case RECOMM_TYPR:
			// Walks k up from the first recommend position to find which entry this position is.
			// Example: 5 apps plus the private cell start at 6, so position 8 gives entry 2. -1
			// means no match.
			int k = -1;
			int overNum = 0;
			if (checkList(recommNum) > 0) {
				int start = checkList(mAppList) + (needAddPriv ? 1 : 0);
				for (int i = 0; i < recommNum.size(); i++) {
					if (k < 0) {
						k = start;
					} else {
						k++;
					}
					if (k == position) {
						overNum = i;
						break;
					}
					if (i == recommNum.size() - 1) {
						overNum = -1;
					}
				}
			} else {
				overNum = -1;
			}
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RecommViewHolder)) {
				view = LayoutInflater.from(mContext).inflate(R.layout.app_category_shortcut_activity_recomm, null);

				RecommViewHolder viewHolder = new RecommViewHolder();
				viewHolder.root = (LinearLayout) view.findViewById(R.id.root);
				viewHolder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
				viewHolder.frontImage = view.findViewById(R.id.item_front);
				viewHolder.frontImage.setImageResource(R.drawable.icon_front);
				viewHolder.frontImage.setVisibility(View.GONE);
				viewHolder.name = (TextView) view.findViewById(R.id.item_app_name);
				viewHolder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
				viewHolder.hintPoint = view.findViewById(R.id.hint_point);
				viewHolder.hintPoint.setVisibility(View.GONE);
				viewHolder.deleteButton = view.findViewById(R.id.delete_item);
				view.setTag(viewHolder);
			} else
				view = convertView;
			getRecomView((RecommViewHolder) view.getTag(), overNum, view);
			break;
		case ADV_TYPR:

			int k1 = -1;
			int overNum1 = 0;
			// Finds the ad index the same way from the first ad position, then rotates it by the
			// "move" value in spAdinfosList. Example: 3 ads, index 1, move 4 gives (1+4) % 3 = 2.
			if (needAdv) {
				SharedPreferences spAdinfos = mContext.getSharedPreferences("spAdinfosList",
						Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				int move = spAdinfos.getInt("move", 0);
				int last = checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0);
				if (offLineData != null && offLineData.size() > 0) {
					for (int i = 0; i < checkList(offLineData); i++) {
						if (k1 < 0) {
							k1 = last;
						} else {
							k1++;
						}
						if (k1 == position) {
							overNum1 = i;
							break;
						}
						if (i == checkList(offLineData) - 1) {
							overNum1 = -1;
						}
					}
					overNum1 = (overNum1 + move) % (offLineData != null ? offLineData.size() : 1);
				} else {
					overNum1 = -1;
				}
			} else {
				overNum1 = -1;
			}
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdViewHolder)) {
				view = LayoutInflater.from(mContext).inflate(R.layout.app_category_shortcut_activity_adv, null);
				Versioning.setBackgroundDrawable(R.drawable.dr_leftmenu_item, view, view.getContext());

				AdViewHolder viewHolder = new AdViewHolder();
				viewHolder.root = (LinearLayout) view.findViewById(R.id.root);
				viewHolder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
				viewHolder.name = (TextView) view.findViewById(R.id.item_app_name);
				viewHolder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
				viewHolder.hintPoint = view.findViewById(R.id.hint_point);
				viewHolder.hintPoint.setVisibility(View.GONE);
				view.setTag(viewHolder);
			}
			else
				view = convertView;
			getAdvView((AdViewHolder) view.getTag(), overNum1, view);
			break;
		case LUCK_TYPR:
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof LuckViewHolder)) {
				view = LayoutInflater.from(mContext).inflate(R.layout.app_category_shortcut_activity_adv, null);
				Versioning.setBackgroundDrawable(R.drawable.dr_leftmenu_item, view, view.getContext());

				LuckViewHolder viewHolder = new LuckViewHolder();
				viewHolder.root = (LinearLayout) view.findViewById(R.id.root);
				viewHolder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
				viewHolder.name = (TextView) view.findViewById(R.id.item_app_name);
				viewHolder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
				viewHolder.hintPoint = view.findViewById(R.id.hint_point);
				viewHolder.hintPoint.setVisibility(View.GONE);
				view.setTag(viewHolder);
			}
			else
				view = convertView;
			getLuckView((LuckViewHolder) view.getTag(), view);
			break;

		case ADD_TYPR:
		// Add and share cells reuse the same holder and get no click handlers here. A matching
		// convertView is already in view.
		case SHARE_TYPR:
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PlainViewHolder)) {
				view = LayoutInflater.from(mContext).inflate(R.layout.app_category_shortcut_activity_adv, null);
				Versioning.setBackgroundDrawable(R.drawable.dr_leftmenu_item, view, view.getContext());

				PlainViewHolder viewHolder = new PlainViewHolder();
				viewHolder.root = (LinearLayout) view.findViewById(R.id.root);
				viewHolder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
				viewHolder.name = (TextView) view.findViewById(R.id.item_app_name);
				viewHolder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
				view.setTag(viewHolder);
			}
		}

		// Sets the item background again on every returned view, reused ones included.
		if (view != null) {
			Versioning.setBackgroundDrawable(R.drawable.dr_leftmenu_item, view, view.getContext());
		}
		return view;
	}

	private void cancelUploadProgress() {

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 操作格子的item区
	 */
	private class UseViewHolder {
		RelativeLayout root;
		ImageView frontImage;
		ImageView hintPoint;
		TextView name;
		ImageView icon;
		ImageView deleteButton;
		ImageView editButton;
	}

	/**
	 * 推荐区的item
	 */
	private class RecommViewHolder {
		LinearLayout root;
		ImageView frontImage;
		ImageView hintPoint;
		TextView name;
		ImageView icon;
		ImageView deleteButton;
	}

	/**
	 * 广告区的item
	 */
	private class AdViewHolder {
		LinearLayout root;
		ImageView hintPoint;
		TextView name;
		ImageView icon;
	}

	/**
	 * 幸运抽奖区的item
	 */
	private class LuckViewHolder {
		LinearLayout root;
		ImageView hintPoint;
		TextView name;
		ImageView icon;
	}

	/**
	 * 分享区的item
	 */
	private class PlainViewHolder {
		LinearLayout root;
		TextView name;
		ImageView icon;
	}


	/**
	 * Lets the launch animation fade on return to the screen; it returns false, as onPause does.
	 */
	public boolean onResume() {
		iconAnimation.dismissAfterDelay();

		return false;
	}

	public boolean onPause() {
		return false;
	}

	/**
	 * On a change from true to false, it starts the last shortcut through the handler if the
	 * animation is still active, replacing any pending start; otherwise it lets the suspended
	 * animation fade out. The new value is always stored.
	 */
	public void setInstallingLastUseItem(boolean b) {
		if (mInstallingLastUseItem && iconAnimation.isActive() && !b) {
			mHandler.removeMessages(MSG_START_LAST_APP);
			mHandler.sendEmptyMessage(MSG_START_LAST_APP);
		} else if (mInstallingLastUseItem && !b) {
			iconAnimation.setSuspended(false);
			iconAnimation.dismissAfterDelay();
		}
		mInstallingLastUseItem = b;
	}

	/**
	 * -1 until the first addList probes the assets, then 0 or 1.
	 */
	public static int mInApk = -1;

	/**
	 * Counts shortcuts whose download status is not 0, 2 or 3. When mInApk is 1 it also leaves out
	 * packages found by substring in the "components" string, so a stored "a.b.c" also excludes
	 * "a.b".
	 */
	public int deletabaleItemCount() {
		if (mAppList == null) {
			return 0;
		}
		SharedPreferences sp = mContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS);

		int mode = sp.getInt("mode", 0);
		String comps = mInApk == 1 ? mContext.getSharedPreferences("extractInfo",
				Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("components", "") : "";
		int cnt = 0;
		List<GaltenorAppInfo> badgeInfos = new ArrayList<GaltenorAppInfo>();

		for (GaltenorAppInfo shortcutInfo : (List<GaltenorAppInfo>) mAppList) {
			int status = shortcutInfo.getDownloadStatus();
			if (status == 0 || status == 3
					|| status == 2) {

			} else if (shortcutInfo.getAppPackageName() != null && comps.length() != 0
					&& comps.contains(shortcutInfo.getAppPackageName())) {
			} else {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Does nothing after onDestroy has nulled the context. The private grid launches without the
	 * animation.
	 */
	public void startApp(GaltenorAppInfo appInfo) {
		LogUtil.d(TAG, "startApp: mContext=" + mContext);
		if (mContext != null) {
			mStartupManager.setSkipAnimation(isPrivate);
			mStartupManager.launchApp(mContext, appInfo);
		}
	}

	/**
	 * Reads two flag digits that follow the first occurrence of the package name. Example:
	 * "=com.x=1=0" with "com.x" at index 1 and length 5 reads "1" at index 7 as bit 0 and "0" at
	 * index 9 as bit 1, giving 1. A non-digit there throws NumberFormatException.
	 */
	public int getNeverRemindSetting(String pkgName) {
		// 从偏好设置中获取是否不再提醒的数值
		if (pkgName == null) {
			return 0;
		}
		int result = 0;
		String settings = mContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE)
				.getString("pref_key_shortcut_games_never_remind", null);
		if (settings != null && settings != null) {
			int index = settings.indexOf(pkgName);
			int len = pkgName.length();
			if (index >= 0) {
				// '[=packageNamem=bit1=bit2]'
				// 0,1,2,3:bit1,4:bit2
				result |= Integer.parseInt(settings.substring(index + len + 1, index + len + 2));
				result |= Integer.parseInt(settings.substring(index + len + 3, index + len + 4)) << 1;
			}
		}
		Log.d(TAG, "getNeverRemindSetting neverRemindSettings = " + result);
		return result;
	}

	@SuppressWarnings("unused")
	public void onClickCallback(GaltenorAppInfo appInfo) {

		boolean mIsflag = mContext.getSharedPreferences("prompt", Context.MODE_PRIVATE).getBoolean("addShortcut", true);
		int downloadStatus = appInfo.getDownloadStatus();
		if ((Integer.parseInt(appInfo.getFlag()) & 0x800) != 0 && appInfo.getGameType().equals("1")
				&& !GameUtil.isShortcutAdded(mContext, appInfo.getAppName()) && mIsflag
				&& downloadStatus == 1) {
		} else {
			String spLockApp = spLock.getString("lock_app_package", "");//加锁验证
			boolean isScuss = false;
			if (!TextUtils.isEmpty(spLockApp)) {
				String[] lockApp = spLockApp.split(",");
				String pkName = appInfo.getAppPackageName();
				for (String pn : lockApp) {
					if (pn.equals(pkName)) {
						Intent pwdIntent = new Intent("show_lock_app");
						// Intent.setPackage exists from API 4, so the intent is limited to this
						// package only where that call is available.
						if (Build.VERSION.SDK_INT >= 4) {
							pwdIntent.setPackage(mContext.getPackageName());
						}
						Bundle localBundle = new Bundle();
						localBundle.putString("path", appInfo.getPath());
						localBundle.putString("packageName", appInfo.getAppPackageName());
						pwdIntent.putExtras(localBundle);
						mContext.startActivity(pwdIntent);
						isScuss = true;
						break;
					}
				}

				if (!isScuss) {
					startApp(appInfo);
				}
			} else {
				startApp(appInfo);
			}
		}
	}

	/**
	 * Returns true only if the shared popup was showing and has now been dismissed and cleared.
	 */
	public boolean dismissPopWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			return true;
		}
		return false;
	}

	private void addApp(String pkgName, Context context) {
		addApp(pkgName, context, true);
	}

	/**
	 * With delay requested and the VM not loaded, it retries in 2500 ms, replacing any pending
	 * retry so only the latest package is kept. Otherwise a worker thread holds a wake lock while
	 * it looks up the game, launches it and may install it, marks the status successful either
	 * way, and posts ANIM_CALLBACK.
	 */
	private void addApp(final String pkgName, final Context context, boolean delay) {
		if (delay && !GameUtil.isVmLoaded()) {
			mHandler.removeMessages(MSG_DELAY_ADD);
			Message msg = mHandler.obtainMessage(MSG_DELAY_ADD);
			msg.obj = pkgName;
			mHandler.sendMessageDelayed(msg, 2500);
		} else {
			// Drops the call instead of queueing it while another worker is running; the flag is
			// cleared only at the end of that worker.
			if (mAdding) {
				return;
			}
			mAdding = true;
			final GameRecommendManager grMngr = GameRecommendManager.getInstance();
			grMngr.init(context);
			final long ss = System.currentTimeMillis();
			new Thread() {
				public void run() {
					boolean result = false;
					try {
						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						if (mWakeLock != null) {
							mWakeLock.release();
							mWakeLock = null;
						}
						mWakeLock = pm.newWakeLock(
								PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
						mWakeLock.acquire();
						RecommendGame game = grMngr.findGame(pkgName);
						if (game != null) {
							result = true;
						} else {
							result = false;
						}

						if (result) {

							GameUtil.getInstance().launchApp(context, pkgName);
							if (GameUtil.getInstance().hasGmsMeta(pkgName, context)) {
								GameUtil.getInstance().addGoogleAppsDefault(context);

							}
							if (GameRecommendManager.isGmsApp(pkgName)) {
								ApkInstaller.getInstance().installApk(context, game.uid, pkgName);
							}
						}
						if (mWakeLock != null) {
							mWakeLock.release();
							mWakeLock = null;
						}
						grMngr.updateStatus(pkgName, GameRecommendManager.STATUS_SUCCESS);
						mHandler.removeMessages(ANIM_CALLBACK);
						Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
						msg.arg1 = result ? 0 : 1;
						msg.arg2 = mDestroyed && GameUtil.isVmReady() ? 1 : 0;

						// Keeps the animation on screen at least one second: work done in 300 ms
						// posts with a 1000 ms delay, and work taking 1500 ms posts at once.
						if ((System.currentTimeMillis() - ss) > 1000) {
							mHandler.sendMessageDelayed(msg, 0);
						} else {
							mHandler.sendMessageDelayed(msg, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (mWakeLock != null) {
							mWakeLock.release();
							mWakeLock = null;
						}

						mHandler.removeMessages(ANIM_CALLBACK);
						Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
						msg.arg1 = result ? 0 : 1;
						msg.arg2 = mDestroyed && GameUtil.isVmReady() ? 1 : 0;
						if ((System.currentTimeMillis() - ss) > 1000) {
							mHandler.sendMessageDelayed(msg, 0);
						} else {
							mHandler.sendMessageDelayed(msg, 1000);
						}
					}
					mAdding = false;
				}
			}.start();
		}
	}

	/**
	 * Scales the default icon to the w_app dimension, rounds it with round_radius and sets it as
	 * the background, keeping the original drawable if the bitmap comes back null. Callers clear
	 * the foreground image themselves.
	 */
	private void getdefaultIcon(ImageView iv) {
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.default_icon);
		if (iv != null) {
			Bitmap iconBitmap = GameUtil.drawableToBitmap(drawable);
			float appWidth = ViewUtil.dimToPx(mContext, "w_app");
			iconBitmap = ViewUtil.scalBitmap(mContext, iconBitmap, appWidth, appWidth);
			int radius = ViewUtil.dimToPx(mContext, "round_radius");
			iconBitmap = ViewUtil.drawableToRoundBitmap(iconBitmap, radius, radius);
			Drawable newDrawable = iconBitmap != null ? new BitmapDrawable(mContext.getResources(), iconBitmap)
					: drawable;
			Versioning.setBackground(iv, newDrawable);
		}
	}
}

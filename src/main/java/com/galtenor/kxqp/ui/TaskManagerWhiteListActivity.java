/*
 * Shows every app returned by InitialData for indexes 0 up to PlatSdk.getMaxSpaceNum, split into a
 * whitelisted section followed by the rest, and moves an app to the other section when its row is
 * tapped. loadApps gives each app a load-order index in appPositions and splits the apps by
 * whether their package-and-uid key is in the stored white list. insertSorted uses those indexes
 * so both lists stay in load order as items move back and forth. onStop writes whiteListApps back
 * through WhiteListManager.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.BitmapRepository;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResourceLookupUtil;
import com.galtenor.kxqp.util.WhiteListManager;
import com.galtenor.kxqp.util.ImageViewUtil;
import com.welrilio.wfx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskManagerWhiteListActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private Resources resources;
	private String packageName;
	//返回键
	private ImageView backButton;
	//白名单列表
	private ListView listView;
	/**
	 * Stored keys have the form package name, underscore, uid, for example "pkg_1".
	 */
	private List<String> whiteListKeys;
	//白名单应用软件
	private List<GaltenorAppInfo> whiteListApps;
	/**
	 * Load-order index of each app, shared by both lists and used as their sort key.
	 */
	private HashMap<GaltenorAppInfo, Integer> appPositions;
	private List<GaltenorAppInfo> otherApps;
	private View emptyView;
	private int exitAnimRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		packageName = getPackageName();
		setContentView(ResourceLookupUtil.getLayoutId(context, "activity_task_white_list"));
		// Must run before initViews, which reads the list sizes to choose between the list and the
		// empty view.
		loadApps();
		initViews();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	private void loadApps() {
		appPositions = new HashMap<GaltenorAppInfo, Integer>();
		whiteListKeys = WhiteListManager.getInstance(context).getWhiteList();
		whiteListApps = new ArrayList<GaltenorAppInfo>();
		otherApps = new ArrayList<GaltenorAppInfo>();
		int userId = PlatSdk.getMaxSpaceNum(context);
		int index = 0;
		// The bound is inclusive: a maximum of 2 loads indexes 0, 1 and 2.
		for (int i = 0; i < userId + 1; i++) {
			//只显示安装在模拟器的应用程序
			List<GaltenorAppInfo> singleAppList = InitialData.getInstance(context).getAppList(-1, i);
            for(GaltenorAppInfo info : singleAppList){
                //记录应用的位置
                appPositions.put(info, index ++);
                //判断是在不在白名单中
                if (whiteListKeys.indexOf(info.getAppPackageName() + "_" + info.getUid()) != -1) {
                    whiteListApps.add(info);
                } else {
                    otherApps.add(info);
                }
            }
		}
	}
	
	/**
	 * Keeps the list in ascending appPositions order by inserting before the first element with a
	 * larger position. Example: positions [2,5,9] with 7 inserts at index 2, giving [2,5,7,9];
	 * inserting 12 reaches the last element with 9<12 and appends. The new item and every list
	 * element must have an entry in appPositions, or unboxing the lookup throws.
	 */
	public void insertSorted(List<GaltenorAppInfo> list, GaltenorAppInfo galtenorAppInfo) {
		if (list == null || galtenorAppInfo == null) {
			return;
		}
		if (list.size() > 0) {
			int orgPosition = appPositions.get(galtenorAppInfo);
			for (int i = 0; i < list.size(); i++) {
				int currentPosition = appPositions.get(list.get(i));
				if (i == 0 && currentPosition > orgPosition) {
					list.add(0, galtenorAppInfo);
					return ;
				}
				if (i == list.size() - 1 && currentPosition < orgPosition) {
					list.add(galtenorAppInfo);
					return ;
				}
				if (currentPosition > orgPosition){
					list.add(i, galtenorAppInfo);
					return ;
				}
			}
		} else {
			list.add(galtenorAppInfo);
		}
	}
	
	private void initViews() {
		//初始化控件
		listView = (ListView) findViewByName("white_listView");
		emptyView = findViewByName("add_no_app_layout");
		//返回按钮
		backButton = (ImageView) findViewByName("iv_back");
		bindClick(backButton, 0);
		
		// The else-if condition is the exact negation of this one, so exactly one branch runs.
		if ((whiteListApps != null && whiteListApps.size() != 0) ||
				(otherApps != null && otherApps.size() != 0)) {
			if (listView != null && emptyView != null) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			AppListAdapter adapter = new AppListAdapter();
			listView.setAdapter(adapter);
			exitAnimRes = R.anim.slide_right_out;
		} else if ((whiteListApps == null || whiteListApps.size() == 0) &&
                (otherApps == null || otherApps.size() == 0)) {
			if (listView != null && emptyView != null) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private View findViewByName(String name) {
		View view = null;
		// Returns null when the name has no id in this package; callers check for null.
		int resourceId = resources.getIdentifier(name, "id", packageName);
		if (resourceId > 0) {
			view = findViewById(resourceId);
		}
		return view;
	}
	
	private void bindClick(View view, int position) {
		if (view == null) return ;
		view.setOnClickListener(this);
		// The tag is read back in onClick; the back button uses 0.
		view.setTag(position);
	}

	@Override
	public void onClick(View v) {
		// Only tag 0 finishes the screen; other tags do nothing.
		int position = Integer.valueOf(v.getTag().toString());
		if (position == 0) {
			finish();
		}
	}
	
	private class AppListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Rows are all whitelisted apps first, then all others.
			return (whiteListApps.size() + otherApps.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A fresh row is inflated whenever the recycled view carries no ViewHolder tag.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = LayoutInflater.from(context).inflate(
						(R.layout.item_task_white_list), null);
				viewHolder = new ViewHolder();
				viewHolder.categoryLayout = convertView.findViewById(R.id.ll_category);
				viewHolder.gapView = convertView.findViewById(R.id.view_gap);
				viewHolder.categoryText = convertView.findViewById(R.id.textView_category);
				viewHolder.iconView = convertView.findViewById(R.id.iv_appIcon);
				viewHolder.nameView = convertView.findViewById(R.id.tv_appName);
				viewHolder.checkBox = convertView.findViewById(R.id.iv_checkBox);
				viewHolder.itemLayout = convertView.findViewById(R.id.rl_item);
				convertView.setTag(viewHolder);
			}
			
			viewHolder = (ViewHolder) convertView.getTag();
			
			GaltenorAppInfo galtenorAppInfo = null;
			
			int iconId;
			// Positions below the white-list size belong to the whitelisted section; only its
			// first row shows the "already added" header.
			if (position < whiteListApps.size()) {
				galtenorAppInfo = whiteListApps.get(position);
				iconId = ResourceLookupUtil.getDrawableId(context, "task_checkbox_on");
				ImageViewUtil.setBackgroundResource(viewHolder.checkBox, iconId, "iv_checkBox");
				if (position == 0) {
					viewHolder.categoryLayout.setVisibility(View.VISIBLE);
					viewHolder.categoryText.setText(R.string.already_added);
				} else {
					viewHolder.categoryLayout.setVisibility(View.GONE);
				}
				viewHolder.gapView.setVisibility(View.GONE);
			} else {
				galtenorAppInfo = otherApps.get(position - whiteListApps.size());
				iconId = ResourceLookupUtil.getDrawableId(context, "task_checkbox_off");
				viewHolder.checkBox.setBackgroundResource(iconId);
				// The first row of the second section shows its header; the gap above it appears
				// only when a whitelisted section comes first. With 3 whitelisted apps, position 3
				// shows header and gap; with none, position 0 shows the header without the gap.
				if (position == whiteListApps.size()) {
					viewHolder.categoryLayout.setVisibility(View.VISIBLE);
					if (position == 0) {
						viewHolder.gapView.setVisibility(View.GONE);
					} else {
						viewHolder.gapView.setVisibility(View.VISIBLE);
					}
					viewHolder.categoryText.setText(R.string.not_added);
				} else {
					viewHolder.categoryLayout.setVisibility(View.GONE);
				}
			}
			
			// Icon sources are tried in turn: the bitmap held by the app info, a repository bitmap
			// for the icon path, a drawable looked up by name when the path has no separator, and
			// otherwise the Glide helper.
			if (galtenorAppInfo.getAppIcon() != null) {
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					viewHolder.iconView.setBackground(new BitmapDrawable(resources,
							galtenorAppInfo.getAppIcon()));
				}
			} else {

				Bitmap bitmap = BitmapRepository.getInstance(context).getBitmap(galtenorAppInfo.getIconPath());
				if (bitmap != null) { 
					viewHolder.iconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else if (!galtenorAppInfo.getIconPath().contains(File.separator)) {
					Drawable drawable = ResourceLookupUtil.getDrawable(context, galtenorAppInfo.getIconPath());
					viewHolder.iconView.setBackgroundDrawable(drawable);
				} else {
					GlideUtil.setUseAppIconAsRoundBackground(context, galtenorAppInfo, viewHolder.iconView);
				}
			}
			// A non-zero uid adds uid+1 to the name: uid 1 shows as "Name 2".
			String appNameStr = (galtenorAppInfo.getUid() == 0) ? (galtenorAppInfo
					.getAppName()) : (galtenorAppInfo.getAppName() + " " + (galtenorAppInfo
							.getUid() + 1));
			viewHolder.nameView.setText(appNameStr);
			// A new listener is set on every bind, capturing this row's position.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (position < whiteListApps.size()) {
						// The item is removed from one list and placed by load order in the other;
						// notifyDataSetChanged then rebinds every row so the captured positions
						// match the new lists.
						insertSorted(otherApps, whiteListApps.remove(position));
					} else {
						insertSorted(whiteListApps, otherApps.remove(position - whiteListApps.size()));
					}
					AppListAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class ViewHolder {
		LinearLayout categoryLayout;
		View gapView;
		TextView categoryText;
		ImageView iconView;
		TextView nameView;
		ImageView checkBox;
		RelativeLayout itemLayout;
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		//将现有的白名单重新保存
		WhiteListManager.getInstance(context).saveWhiteList(whiteListApps);
    }

}

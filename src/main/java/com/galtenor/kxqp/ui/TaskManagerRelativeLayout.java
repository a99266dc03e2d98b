/*
 * Custom RelativeLayout that builds its own three children in code, an icon, a memory label and a
 * single-line name label, and positions them itself in onLayout. Setters load drawables and
 * strings either by id or by resource name in the app's package, storing the last looked-up id in
 * resourceId. onMeasure sizes the view from the largest child, and onLayout puts the icon at the
 * left, the memory text beside it and the name below the memory text, all shifted by one
 * horizontal offset.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.DimenUtil;
import com.galtenor.kxqp.util.ColorUtil;
import com.welrilio.wfx.R;

public class TaskManagerRelativeLayout extends RelativeLayout {
	
	private Context context;
	private Resources resources;
	private String packageName;
	private TextView nameView;
	private TextView memoryView;
	private ImageView iconView;
	private int maxChildWidth;

	/**
	 * Holds the id from the most recent getResourceId call; 0 when the name was not found.
	 */
	private int resourceId;

	public TaskManagerRelativeLayout(Context context) {
		this(context, null);
	}
	
	public TaskManagerRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Every constructor ends here, and the children are created now so the setters can be called
	 * straight after construction.
	 */
	public TaskManagerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		resources = context.getResources();
		packageName = context.getPackageName();
		initViews();
	}
	
	public void setDrawableName(int drawableId) {
		Drawable drawable = resources.getDrawable(drawableId);
		iconView.setImageDrawable(drawable);
	}
	
	public void setDrawableName(String drawableName) {
		// getIdentifier returns 0 for an unknown name, so an unknown name leaves the current icon
		// in place.
		resourceId = getResourceId(drawableName, "drawable");
		if (resourceId > 0) {
			Drawable drawable = resources.getDrawable(resourceId);
			iconView.setImageDrawable(drawable);
		}
	}
	
	public void setMemoryText(String memory) {
		// Appends a unit suffix, so "512" is shown as "512 M".
		memoryView.setText(memory + " M");
	}
	
	public void setNameText(int stringId) {
		nameView.setText(resources.getString(stringId));
	}
	
	public void setNameText(String stringName) {
		resourceId = getResourceId(stringName, "string");
		if (resourceId > 0 && nameView != null) {
			String string = resources.getString(resourceId);
			nameView.setText(string);
		}
	}
	
	private void initViews() {
		//初始化用来放置图标的ImageView
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconView = new ImageView(context);
		iconView.setLayoutParams(params);
		//初始化用于显示内存信息的TextView
		memoryView = new TextView(context);
		memoryView.setLayoutParams(params);
		memoryView.setTextSize(14);
		int memoryColor = ColorUtil.getColor(context, R.color.tv_memory_color);
		memoryView.setTextColor(memoryColor);
		//初始化用于显示应用信息的TextView
		params = new LayoutParams(DimenUtil.dip2px(context, 60.0F), LayoutParams.WRAP_CONTENT);
		nameView = new TextView(context);
		nameView.setTextSize(12);
		int nameColor = ColorUtil.getColor(context, R.color.tv_name_color);
		nameView.setTextColor(nameColor);
		nameView.setSingleLine();
		// Long names are cut to one line with an ellipsis at the end.
		nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		nameView.setLayoutParams(params);
		//加入3个控件
		addView(iconView);
		addView(memoryView);
		addView(nameView);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		//获取期望宽和高的测量模式（MeasureSpec.EXACTLY：精确值模式，在布局当中，android:layout_width="50dp"，或者为match_parent）
		//两种模式：
		//MeasureSpec.EXACTLY：精确值模式，在布局当中，android:layout_width="50dp"，或者为match_parent
		//MeasureSpec.AT_MOST：最大值模式，在布局中，我们使用wrap_content，就会适配其父控件的大小，不能大于父布局
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		//获取内容最大宽和高的测量值
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		//测量孩子
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int childCount = getChildCount();
		int wMax = 0;
		int hMax = 0;
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			int currW = childView.getMeasuredWidth();
			int currH = childView.getMeasuredHeight();
			wMax = (wMax <= currW) ? (currW) : (wMax);
			hMax = (hMax <= currH) ? (currH) : (hMax);
		}
		maxChildWidth = wMax;
		int minSpace = 10;
		int maxWidth = 20;
		// Example: largest child 40 by 30 gives width 40*2+20=100 and height 30*2+20=80, since
		// max(20,10) is 20. A non-exact width mode adds 20 more, giving 120, while exact modes use
		// the spec size as given.
		width = wMax * 2 + Math.max(maxWidth, minSpace);
		height = hMax * 2 + Math.max(maxWidth, minSpace);
		setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width + 20,
				(heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			int childW = childView.getMeasuredWidth();
			int childH = childView.getMeasuredHeight();
			// Padding is reset on every layout pass.
			childView.setPadding(0, 0, 0, 0);
			int x = 0;
			int y = 0;
			if (i == 0) {
				x = 0;
				y = 0;
			} else if (i == 1) {
				x = getChildAt(0).getMeasuredWidth() + 20;
				// Centres the memory label vertically against the icon: icon 50 high and label 30
				// high gives y = -(30-50)/2 = 10; a label taller than the icon gets a negative y.
				y = - (getChildAt(1).getMeasuredHeight() - getChildAt(0).getMeasuredHeight()) / 2;
			} else if (i == 2) {
				x = getChildAt(0).getMeasuredWidth() + 20;
				// The name sits 10 pixels below the bottom of the memory label.
				y = getChildAt(1).getMeasuredHeight() + 10;
			}
			// Example: measured width 300 and icon width 40 give (300-200-20)/2 = 40, added to
			// every child's x.
			int temp = (getMeasuredWidth() - getChildAt(0).getMeasuredWidth() * 5 - 20) / 2;
			x += temp;
            childView.layout(x, y, x + childW, y + childH);
		}
	}
	
	private int getResourceId(String variableName, String type) {
		// Updates the shared resourceId field as well as returning the id.
		resourceId = resources.getIdentifier(variableName, type, packageName);
		return resourceId;
	}

}

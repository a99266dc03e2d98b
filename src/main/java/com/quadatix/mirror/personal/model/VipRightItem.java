package com.quadatix.mirror.personal.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.wfx.R;
import com.zero.support.common.widget.recycler.GridCell;

/**
 * One VIP right shown in the rights grid: its icon, title and one-line description. It fills
 * the cell layout view_bound_vip_rights_item itself.
 */
public class VipRightItem implements GridCell.Bindable {

    private final int iconRes;
    private final String title;
    private final String description;

    public VipRightItem(int iconRes, String title, String description) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void onBindView(View view) {
        ImageView icon = view.findViewById(R.id.vip_right_icon);
        TextView titleView = view.findViewById(R.id.vip_right_title);
        TextView descView = view.findViewById(R.id.vip_right_desc);
        if (icon != null) {
            icon.setImageResource(iconRes);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        if (descView != null) {
            descView.setText(description);
        }
    }

    @Override
    public String toString() {
        return "VipRightItem{iconRes=" + iconRes + ", title='" + title + "', description='" + description + "'}";
    }
}

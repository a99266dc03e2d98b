package com.quadatix.mirror.personal.bean;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.RecyclerView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.BaseGoodsInfo;
import com.zero.support.common.widget.recycler.GridCell;
import com.zero.support.common.widget.recycler.ItemAdapter;
import com.zero.support.common.widget.recycler.ItemViewHolder;

/**
 * One VIP plan as the pay page lists it, copied from the server's GoodsInfo; the selected flag is
 * observable so the list item redraws when the choice changes. It fills its row
 * (view_bound_vip_order_item) and hands a tap on it to the list's ItemAdapter.
 */
public class UserInfoBean extends BaseGoodsInfo implements GridCell.Bindable {

    private final ObservableBoolean selected = new ObservableBoolean();
    private String displayPrice;
    private String orderType;

    public ObservableBoolean getSelected() {
        return selected;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public String getTitle() {
        return title;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTag() {
        return tag;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /** The goods type ("102", "103" ...), the same value setGoodsType stores. */
    public String getType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    @Override
    public void onBindView(View view) {
        ((TextView) view.findViewById(R.id.vip_order_name)).setText(name);
        ((TextView) view.findViewById(R.id.vip_order_price)).setText(displayPrice);
        view.setSelected(isSelected());
        view.setOnClickListener(row -> {
            ItemViewHolder holder = (ItemViewHolder) ((RecyclerView) row.getParent()).getChildViewHolder(row);
            ((ItemAdapter) holder.getAdapter()).onItemClick(row, holder);
        });
    }

    @Override
    public String toString() {
        return "UserInfoBean{goodsId='" + goodsId + "', name='" + name + "', price='" + price
                + "', displayPrice='" + displayPrice + "', days='" + days + "', orderType='" + orderType
                + "', goodsType='" + goodsType + "', typeId='" + typeId + "', selected=" + selected.get() + '}';
    }
}

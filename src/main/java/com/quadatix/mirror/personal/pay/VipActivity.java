package com.quadatix.mirror.personal.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.app.resource.binding.UserVipBinding;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.quadatix.middleware.ui.base.BaseActivity;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.VipRightsDialogUtil;
import com.quadatix.mirror.personal.bean.UserInfoBean;
import com.zero.support.common.widget.recycler.GridCell;
import com.zero.support.common.widget.recycler.ItemAdapter;

import java.lang.ref.WeakReference;

/**
 * The mirror flavour's VIP screen: the user's login and VIP state (refreshed from the server each
 * time it is shown) above the grid of VIP rights; a logged-out user taps the header to log in.
 * Below them VipViewModel (bound through UserVipBinding) lists the goods the server offers; a tap
 * chooses one and the pay button pays for it.
 */
public class VipActivity extends BaseActivity {

    private static WeakReference<VipActivity> shown = new WeakReference<>(null);
    private static boolean observing;

    private TextView userName;
    private TextView userTime;
    private ImageView userIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserVipBinding binding = new UserVipBinding(null, getLayoutInflater().inflate(R.layout.activity_mirror_vip, null));
        setContentView(binding.getRoot());
        VipViewModel model = getViewModel(VipViewModel.class);
        binding.setViewModel(model);
        ItemAdapter orders = new ItemAdapter();
        orders.register(UserInfoBean.class, new GridCell(1, 1, R.layout.view_bound_vip_order_item));
        orders.setOnItemClickListener((row, holder) -> {
            model.selectOrder(model.orderList.getValue().get(holder.getAdapterPosition()));
            orders.notifyDataSetChanged();
        });
        binding.rvShop.setLayoutManager(new LinearLayoutManager(this));
        binding.rvShop.setAdapter(orders);
        model.orderList.observe(orders::setItems);
        binding.priceText.setOnClickListener(model::onClickPay);
        userName = findViewById(R.id.user_name);
        userTime = findViewById(R.id.user_info);
        userIcon = findViewById(R.id.user_icon);
        View.OnClickListener toLogin = v -> {
            if (!ChannelIdUtil.getInstance().isLogin(this)) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        };
        userIcon.setOnClickListener(toLogin);
        userName.setOnClickListener(toLogin);
        VipRightsDialogUtil.setupRights(this, binding.rvVip);
        observeVipInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = new WeakReference<>(this);
        showUserState();
        VipInfoOperation.getInstance().loadVipInfo(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shown.get() == this) {
            shown = new WeakReference<>(null);
        }
    }

    @Override
    public String getPageName() {
        return "开通会员";
    }

    private void showUserState() {
        if (!isFinishing()) {
            VipInfoOperation.getInstance().updateUserView(userName, userTime, userIcon);
        }
    }

    /** One observer for the process: a new VIP state redraws the screen that is showing. */
    private static synchronized void observeVipInfo() {
        if (observing) {
            return;
        }
        observing = true;
        VipInfoOperation.getInstance().vipInfoResult.observe(response -> {
            VipActivity activity = shown.get();
            if (activity != null) {
                activity.runOnUiThread(activity::showUserState);
            }
        });
    }
}

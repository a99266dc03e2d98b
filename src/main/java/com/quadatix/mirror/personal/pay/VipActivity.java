package com.quadatix.mirror.personal.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.quadatix.middleware.ui.base.BaseActivity;
import com.welrilio.wfx.R;
import com.welrilio.wfx.ads.launch.VipRightsDialogUtil;

import java.lang.ref.WeakReference;

/**
 * The mirror flavour's VIP screen: the user's login and VIP state (refreshed from the server each
 * time it is shown) above the grid of VIP rights; a logged-out user taps the header to log in.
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
        setContentView(R.layout.activity_mirror_vip);
        userName = findViewById(R.id.vip_user_name);
        userTime = findViewById(R.id.vip_user_time);
        userIcon = findViewById(R.id.vip_user_icon);
        View.OnClickListener toLogin = v -> {
            if (!ChannelIdUtil.getInstance().isLogin(this)) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        };
        userIcon.setOnClickListener(toLogin);
        userName.setOnClickListener(toLogin);
        RecyclerView rights = findViewById(R.id.vipRightsRecycler);
        VipRightsDialogUtil.setupRights(this, rights);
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

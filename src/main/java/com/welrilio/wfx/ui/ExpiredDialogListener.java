package com.welrilio.wfx.ui;

import android.app.Activity;
import android.app.Dialog;

import com.example.bytedancebi.BiEventBuilder;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Buttons of the "VIP has expired" dialog: "not now" closes it, "renew" opens the VIP page; both taps
 * are reported with the page's tag.
 */
public class ExpiredDialogListener implements AlertDialogBuilder.DialogClickListener {

    private final String tag;
    private final Activity activity;
    private final Activity homeActivity;

    public ExpiredDialogListener(String tag, Activity activity, Activity homeActivity) {
        this.tag = tag;
        this.activity = activity;
        this.homeActivity = homeActivity;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        dialog.dismiss();
        report(activity.getString(R.string.not_care));
    }

    @Override
    public void onClickRight(Dialog dialog) {
        dialog.dismiss();
        report(activity.getString(R.string.to_pay));
        GameUtil.startVipActivity(homeActivity);
    }

    private void report(String button) {
        BiEventBuilder.create()
                .put("da_activity", tag)
                .put("da_dialog", tag + "-会员过期续费弹窗")
                .put("da_button", button)
                .put("da_view", tag + "-会员过期续费弹窗-" + button)
                .send("da_click");
    }
}

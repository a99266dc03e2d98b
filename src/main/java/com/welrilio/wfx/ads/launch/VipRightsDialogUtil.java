/*
 * Builds and shows the VIP rights dialog: a grid of right items, a title with its discount phrase
 * highlighted, and login, VIP and close actions. Each action dismisses through PopupActions,
 * notifies an optional VipDialogListener and sends a click event keyed by the context's page name.
 * The back key reports a close and an event but is not consumed. showVipRights is the entry point
 * without a listener.
 */
package com.welrilio.wfx.ads.launch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.PopupActions;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.DensityUtil;
import com.welrilio.wfx.launch.DialogBuilder;
import com.quadatix.mirror.personal.model.VipRightItem;
import com.quadatix.mirror.personal.pay.VipActivity;
import com.quadatix.mirror.personal.pay.VipInfoOperation;
import com.zero.support.common.widget.recycler.GridCell;
import com.zero.support.common.widget.recycler.ItemAdapter;

import java.util.List;

public class VipRightsDialogUtil {
    public static void showVipRights(Context context) {
        createVipRightsDialog(context, null);
    }
    /**
     * The context must implement PageNameProvider (cast below) and be able to start activities.
     * The dialog is already shown when this returns, and the exposure event is sent just before
     * showing.
     */
    public static Dialog createVipRightsDialog(Context context, VipDialogListener listener) {
        Log.d("VipRightsDialogUtil", "showVipRightsDialog: ");
        Dialog dialog = DialogBuilder.create(context, R.layout.dialog_show_vip_rights);
        RecyclerView vipRightsRecycler = dialog.findViewById(R.id.vipRightsRecycler);
        setupRights(context, vipRightsRecycler);
        final TextView dialog_left = dialog.findViewById(R.id.dialog_left);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        try {
            String rawString = context.getString(R.string.vip_right_title);
            String limitStr = context.getString(R.string.limited_discount);
            SpannableString spannableString = new SpannableString(rawString);
            // Styling applies only when the discount phrase occurs in the title, and covers its
            // first occurrence. For example, if the phrase starts at index 4 and has length 4,
            // characters 4 to 7 get the red colour and the 24dp size. Otherwise the title keeps
            // the text from its layout.
            int firstIndex = rawString.indexOf(limitStr);
            if (firstIndex != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF473D")), firstIndex, firstIndex + limitStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(context, 24.0F)), firstIndex, firstIndex + limitStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog_title.setText(spannableString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The login button is hidden for channels where ChannelIdUtil says to hide login, leaving
        // only VIP and close.
        dialog_left.setVisibility(ChannelIdUtil.getInstance().shouldHideLogin(context) ? View.GONE : View.VISIBLE);
        // The page name is read once and reused by every event below.
        String pkg = ((PageNameProvider) context).getPageName();
        // Each button runs the same order: prepare, dismiss, start the target activity, notify the
        // listener, then log an event that includes the button's current label.
        dialog_left.setOnClickListener(view -> {
            PopupActions.prepare(context);
            PopupActions.dismiss(dialog);
            context.startActivity(new Intent(context, LoginActivity.class));
            if(listener != null){
                listener.onLogin();
            }
            BiEventBuilder.create().put("da_activity", pkg)
                    .put("da_view", pkg + "-付费引导弹框[启动多开应用]-" + dialog_left.getText().toString())
                    .put("da_dialog", pkg + "-付费引导弹框[启动多开应用]-弹窗").send("da_click");
        });
        TextView dialog_right = dialog.findViewById(R.id.dialog_right);
        dialog_right.setOnClickListener(view1 -> {
            PopupActions.prepare(context);
            PopupActions.dismiss(dialog);
            context.startActivity(new Intent(context, VipActivity.class));
            if(listener != null){
                listener.onVip();
            }
            BiEventBuilder.create().put("da_activity", pkg)
                    .put("da_view", pkg + "-付费引导弹框[启动多开应用]-" + dialog_right.getText().toString())
                    .put("da_dialog", pkg + "-付费引导弹框[启动多开应用]-弹窗").send("da_click");
        });
        dialog.findViewById(R.id.close_dialog).setOnClickListener(view1 -> {
            PopupActions.prepare(context);
            PopupActions.dismiss(dialog);
            if(listener != null){
                listener.onClose();
            }
            BiEventBuilder.create().put("da_activity", pkg)
                    //多开app-付费引导弹框[启动多开应用]-右上角关闭icon
                    .put("da_view", pkg + "-付费引导弹框[启动多开应用]-右上角关闭icon")
                    .put("da_dialog", pkg + "-付费引导弹框[启动多开应用]-弹窗").send("da_click");
        });
        // Acts only on ACTION_DOWN so one back press is reported once, not again on ACTION_UP.
        // Returning false leaves the key to the dialog's default handling, which does not go
        // through PopupActions.dismiss.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            //处理返回键
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                if(listener != null){
                    listener.onClose();
                }
                BiEventBuilder.create().put("da_activity", pkg)
                        .put("da_view", pkg + "-付费引导弹框[启动多开应用]-Back键")
                        .put("da_dialog", pkg + "-付费引导弹框[启动多开应用]-弹窗").send("da_click");
            }
            return false;
        });
        BiEventBuilder.create().put("da_activity", pkg).put("da_dialog", pkg + "-付费引导弹框[启动多开应用]-弹窗")
                .send("da_dialog_exposure");
        // The exposure event above is sent before the dialog is shown.
        PopupActions.prepare(context);
        PopupActions.show(dialog);
        return dialog;
    }

    /**
     * Registers VipRightItem with a GridCell that has span size 1 and span count 3 and uses the
     * item layout. The GridLayoutManager's span count equals the item count, for example 4 items
     * give 4 spans. An empty list gives span count 0, which GridLayoutManager rejects with an
     * IllegalArgumentException.
     */
    public static void setupRights(Context context, RecyclerView vipRightsRecycler) {
        ItemAdapter groupAdapter = new ItemAdapter();
        groupAdapter.setEnabled(true);
        int spanSize = 1;
        int spanCount = 3;
        GridCell diff = new GridCell(spanSize, spanCount, R.layout.view_bound_vip_rights_item);
        groupAdapter.register(VipRightItem.class, diff);
        vipRightsRecycler.setAdapter(groupAdapter);
        List<VipRightItem> data = VipInfoOperation.getInstance().getVipMenuItems(context);
        vipRightsRecycler.setLayoutManager(new GridLayoutManager(context, data.size()));
        groupAdapter.setItems(data);
    }

    /**
     * An abstract class rather than an interface, so only onClose must be implemented; onLogin and
     * onVip default to doing nothing.
     */
    public static abstract class VipDialogListener {
        public abstract void onClose();
        public void onLogin() {

        }
        public void onVip() {

        }
    }
}

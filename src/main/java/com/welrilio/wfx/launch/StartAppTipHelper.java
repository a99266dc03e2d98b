package com.welrilio.wfx.launch;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.Gson;
import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's start-app tips (config "start_app_config_value"): finds the tip a package has not
 * shown yet and builds its dialog. A shown tip is recorded in the used start-app config, so each
 * tip id is shown once.
 */
public class StartAppTipHelper {

    private static final String TAG = "StartAppTipHelper";
    private static final String CONFIG_PREFS = "global_config_from_server";
    private static final String KEY_START_APP = "start_app_config_value";

    private StartAppTipHelper() {
    }

    /** The tip to show before pkg starts, or null when it has none or has shown it already. */
    public static StartAppConfigBean.DataBean.TipBean getTipBean(Context context, String pkg) {
        StartAppConfigBean.DataBean data = findData(context, pkg);
        if (data == null || data.getTip() == null) {
            return null;
        }
        UsedStartAppConfigBean.UsedDataBean used = findUsed(context, pkg);
        // A used tip id of -1 stands for every tip of the package.
        if (used != null && (used.getTip_id() == -1 || used.getTip_id() == data.getTip_id())) {
            return null;
        }
        return data.getTip();
    }

    /**
     * The dialog of the tip, recorded as shown for pkg: the right button runs onContinue, the left
     * button and back run onCancel; both close it. With a checkedListener a "don't remind" box is
     * shown and reports its changes.
     */
    public static DialogBuilder.Builder createDialogBuilder(StartAppConfigBean.DataBean.TipBean tip,
                                                            Context context, final Runnable onContinue,
                                                            final Runnable onCancel,
                                                            DialogBuilder.CheckedChangeListener checkedListener,
                                                            String pkg) {
        markShown(context, pkg);
        String title = tip.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.start_tip_default_title);
        }
        DialogBuilder.Builder builder = new DialogBuilder.Builder() {
            @Override
            public Dialog build(Context c) {
                Dialog dialog = super.build(c);
                dialog.setOnCancelListener(d -> run(onCancel));
                return dialog;
            }
        };
        return builder.setTitle(title)
                .setContent(tip.getContent())
                .setShowCheckBox(checkedListener != null)
                .setOnCheckedChangeListener(checkedListener)
                .setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(context.getString(R.string.mutli_wechat_continue_launch))
                .setListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        run(onCancel);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        run(onContinue);
                    }
                });
    }

    private static void run(Runnable r) {
        if (r != null) {
            r.run();
        }
    }

    private static StartAppConfigBean.DataBean findData(Context context, String pkg) {
        String json = SpHelper.getString(context, CONFIG_PREFS, KEY_START_APP, "");
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(pkg)) {
            return null;
        }
        StartAppConfigBean config;
        try {
            config = new Gson().fromJson(json, StartAppConfigBean.class);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "findData: " + e.getMessage());
            return null;
        }
        if (config == null || config.getData() == null) {
            return null;
        }
        for (StartAppConfigBean.DataBean data : config.getData()) {
            if (data != null && TextUtils.equals(pkg, data.getPkg())) {
                return data;
            }
        }
        return null;
    }

    private static UsedStartAppConfigBean.UsedDataBean findUsed(Context context, String pkg) {
        List<UsedStartAppConfigBean.UsedDataBean> list = ContextHolder.getUsedStartAppConfigBean(context).getData();
        if (list != null) {
            for (UsedStartAppConfigBean.UsedDataBean used : list) {
                if (used != null && TextUtils.equals(pkg, used.getPkg())) {
                    return used;
                }
            }
        }
        return null;
    }

    /** Records the package's current tip id as shown, replacing an older record of the package. */
    private static void markShown(Context context, String pkg) {
        StartAppConfigBean.DataBean data = findData(context, pkg);
        if (data == null) {
            return;
        }
        UsedStartAppConfigBean usedBean = ContextHolder.getUsedStartAppConfigBean(context);
        List<UsedStartAppConfigBean.UsedDataBean> list = usedBean.getData() != null
                ? new ArrayList<>(usedBean.getData()) : new ArrayList<UsedStartAppConfigBean.UsedDataBean>();
        UsedStartAppConfigBean.UsedDataBean old = findUsed(context, pkg);
        if (old != null) {
            list.remove(old);
        }
        list.add(new UsedStartAppConfigBean.UsedDataBean(pkg, data.getTip_id()));
        usedBean.setData(list);
        ContextHolder.setUsedStartAppConfigBean(context, usedBean);
    }
}

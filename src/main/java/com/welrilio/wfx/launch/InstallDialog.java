package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Offers to add Google services to a space before a clone that needs them starts; the "never
 * remind" box stops the offer for that app (the "settings" flag GameUtil.checkGmsForApp reads).
 */
public class InstallDialog {
    public static final int RESULT_SKIPPED = 0;
    public static final int RESULT_INSTALLED = 1;

    /** Called on the main thread once the user has answered. */
    public interface ResultCallback {
        void onResult(int result);
    }

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /** Asks about the space uid for the clone pkg; without a live activity it answers skipped. */
    public void show(final String pkg, final int uid, final ResultCallback callback) {
        final Context ctx = context;
        if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
            deliver(callback, RESULT_SKIPPED);
            return;
        }
        String name = GameUtil.getAppName(ctx, pkg);
        if (TextUtils.isEmpty(name)) {
            name = pkg;
        }
        final boolean[] neverRemind = {false};
        new AlertDialogBuilder.DialogBuilder()
                .setContent(String.format(StringResUtil.getString(ctx, R.string.gms_install_tip), name))
                .setShowCheckBox(true)
                .setCheckText(StringResUtil.getString(ctx, R.string.gms_never_remind))
                .setCheckedChangeListener(isChecked -> neverRemind[0] = isChecked)
                .setLeftText(StringResUtil.getString(ctx, R.string.dialog_cancel))
                .setRightText(StringResUtil.getString(ctx, R.string.gms_install))
                .setCancelable(false)
                .setAutoDismiss(true)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (neverRemind[0]) {
                            ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                                    .putBoolean(pkg + "_never_remind", true).apply();
                        }
                        deliver(callback, RESULT_SKIPPED);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        ThreadUtil.runOnWorker(() -> {
                            GameUtil.getInstance().addGoogleApps(ctx, uid);
                            ThreadUtil.runOnMain(() -> deliver(callback, RESULT_INSTALLED));
                        });
                    }
                })
                .show(ctx);
    }

    private static void deliver(ResultCallback callback, int result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}

/*
 * Decides which dialogs to show before an app launch continues. For WeChat, when the A/B switch
 * allows it, a notice built from cached or freshly fetched tips runs first, then startCheck. Every
 * other app goes straight to startCheck, and one with install type -1 also gets install handling
 * on a background thread. startCheck shows a configured start tip dialog when one exists for the
 * package and otherwise continues at once. A per-uid flag in the user_phone_info preferences keeps
 * the notice from showing again for that uid.
 */
package com.welrilio.wfx.launch;

import com.welrilio.wfx.app.launch.DensityUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.alone.AloneAppHelper;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.callback.CancelCallback;
import com.galtenor.kxqp.callback.ContinueCallback;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.WechatTipsBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PopupActions;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AbTestSwitch;
import com.zero.support.common.component.CommonDialog;

public class SpecialAppDialogUtil {

    private static String logTag = "SpecialAppDialogUtil";

    public static void launchWithTips(final Context context, final GaltenorAppInfo appInfo,
                                      final ContinueCallback continueCallback, final CancelCallback cancelCallback) {

        if (AbTestSwitch.isWechatEnabled() && TextUtils.equals(
                "com.tencent.mm", appInfo.getAppPackageName())) {
            // Cached tips are stored as a JSON string; the empty default means nothing is cached.
            final String wechatTips = SpHelper.get(context, "user_phone_info",
                    "wechat_start_tips", "");
            // With cached tips the notice shows at once from the cache; without them the tips are
            // fetched on a background thread before anything is shown.
            if (!TextUtils.isEmpty(wechatTips)) {
                WechatTipsBean wechatTipsBean = null;
                try {
                    Gson gson = new Gson();
                    // Malformed JSON leaves the bean null, which showWechatStartTips treats as no
                    // tips, passing straight through to the launch.
                    wechatTipsBean = gson.fromJson(wechatTips, WechatTipsBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showWechatStartTips(context, appInfo, wechatTipsBean, () ->
                        runStartCheck(context, appInfo, continueCallback, cancelCallback));
                // Example: tips timed three hours ago give a gap of 10,800,000 ms, above the
                // 7,200,000 ms limit, so a background fetch runs; the notice already shown is not
                // changed.
                final long currentTime = System.currentTimeMillis();
                final long lastTipTime = SpHelper.get(context, "user_phone_info",
                        "wechat_tips_time", 0L);
                // refresh the cached tips at most every two hours
                if ((currentTime - lastTipTime) > (2 * 60 * 60 * 1000)) {
                    ThreadUtil.runInBackground(() ->
                            loadWechatTips(context));
                }

            } else {
                ThreadUtil.runInBackground(() ->
                        loadTipsAndStart(context, appInfo, continueCallback, cancelCallback));
            }
        } else {
            // Install handling is queued on a background thread right after startCheck is called,
            // not after the launch continues.
            startCheck(context, appInfo, continueCallback, cancelCallback);
            if (appInfo.getAppInstallType() == -1) {
                ThreadUtil.runInBackground(() ->
                        showInstallGuide(context, appInfo));
            }
        }
    }

    private static void runStartCheck(Context context, GaltenorAppInfo appInfo,
                                      ContinueCallback continueCallback, CancelCallback cancelCallback) {
        startCheck(context, appInfo, continueCallback, cancelCallback);
    }

    private static void loadWechatTips(Context context) {
        WechatTipsRepository.INSTANCE.fetchWechatTips(context);
    }

    /**
     * fetchWechatTips returns its result directly, so this runs off the UI thread and posts the
     * dialog step back to it; a null result just continues the launch.
     */
    private static void loadTipsAndStart(Context context, GaltenorAppInfo appInfo,
                                         ContinueCallback continueCallback, CancelCallback cancelCallback) {
        WechatTipsBean wechatTipsBean = WechatTipsRepository.INSTANCE.fetchWechatTips(context);
        ThreadUtil.runOnUiThread(() ->
                showWechatTipsThenStart(context, appInfo, wechatTipsBean,
                        continueCallback, cancelCallback));
    }

    private static void showWechatTipsThenStart(Context context, GaltenorAppInfo appInfo,
                                                WechatTipsBean wechatTipsBean,
                                                ContinueCallback continueCallback, CancelCallback cancelCallback) {
        showWechatStartTips(context, appInfo, wechatTipsBean, () ->
                continueStart(context, appInfo, continueCallback, cancelCallback));
    }

    private static void continueStart(Context context, GaltenorAppInfo appInfo,
                                      ContinueCallback continueCallback, CancelCallback cancelCallback) {
        startCheck(context, appInfo, continueCallback, cancelCallback);
    }

    private static void showInstallGuide(Context context, GaltenorAppInfo appInfo) {
        AloneAppHelper.INSTANCE.handleInstall(context, appInfo, 0);
    }

    /**
     * The tip dialog's continue and cancel actions are wired to the two callbacks; with no tip for
     * the package, or no dialog built, the launch continues at once.
     */
    public static void startCheck(Context context, GaltenorAppInfo appInfo,
                                  ContinueCallback continueCallback, CancelCallback cancelCallback) {
        StartAppConfigBean.DataBean.TipBean tipBean =
                StartAppTipHelper.getTipBean(context, appInfo.getAppPackageName());
        LogUtil.d(logTag, "startCheck: tipBean = " + tipBean);
        if (tipBean != null) {
            Dialog dialog = StartAppTipHelper.createDialogBuilder(tipBean, context,
                    continueCallback::onContinue, cancelCallback::onCanceled,
                    null, appInfo.getAppPackageName()).build(context);
            if (dialog != null) {
                dialog.show();
            } else {
                continueCallback.onContinue();
            }
        } else {
            continueCallback.onContinue();
        }
    }

    /**
     * Runs next once the user is past the notice. next runs straight away when there is no bean,
     * the uid is already flagged, or the bean's switch is not 1. Each of those paths, like the
     * dialog path, stores the not-remind flag, so with a non-null next the dialog appears at most
     * once per uid.
     */
    public static void showWechatStartTips(Context context, GaltenorAppInfo appInfo,
                                           WechatTipsBean wechatTipsBean, final Runnable next) {
        Log.d(logTag, "checkWechatStart: tipsBean=" + wechatTipsBean);
        final Boolean isNotRemind = SpHelper.get(context,
                "user_phone_info", "wechat_tips_not_remind_" + appInfo.getUid(), false);
        if (wechatTipsBean == null || isNotRemind) {
            if (next != null) {
                SpHelper.put(context, "user_phone_info",
                        "wechat_tips_not_remind_" + appInfo.getUid(), true);
                next.run();
            }
            return;
        }
        String msg = context.getResources().getString(R.string.hint_wechat_login_notice);
        String title = context.getString(R.string.notice_wechat_login_title);
        if (!TextUtils.isEmpty(wechatTipsBean.getTitle())) {
            title = wechatTipsBean.getTitle();
        }

        if (!TextUtils.isEmpty(wechatTipsBean.getDesc())) {
            String desc = wechatTipsBean.getDesc();
            if (desc != null) {
                // Each # in the description becomes a line break; title and text fall back to
                // string resources when the bean's values are empty.
                msg = desc.replaceAll("#", "\n");
            }
        }
        if (wechatTipsBean.getSwitch() != 1) {
            if (next != null) {
                SpHelper.put(context, "user_phone_info",
                        "wechat_tips_not_remind_" + appInfo.getUid(), true);
                next.run();
            }
            return;
        }
        // A fixed page name for the analytics events, used when the context does not supply one
        // through PageNameProvider.
        String activity = "主界面";
        if (context instanceof PageNameProvider) {
            activity = ((PageNameProvider) context).getPageName();
        }
        TextView contentView = new TextView(context);
        contentView.setTextColor(context.getResources().getColor(R.color.color_333333));
        contentView.setTextSize(16);
        contentView.setText(msg);
        contentView.setLineSpacing(15, 1);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentParams.topMargin = DensityUtil.dp2px(context, 10);
        contentParams.leftMargin = DensityUtil.dp2px(context, 10);
        contentParams.rightMargin = DensityUtil.dp2px(context, 10);
        contentView.setLayoutParams(contentParams);

        final String activityName = activity;
        final String continueText = context.getString(R.string.mutli_wechat_continue_launch);
        // A one-element array, so the click listener can set it and the dismiss listener can tell
        // a continue click from any other dismissal.
        final boolean[] isClickRight = {false};

        Dialog dialog = new CommonDialog.Builder()
                .setTitle((CharSequence) title).setContentView(contentView).setShowLeftButton(false)
                .setClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onClickRight(Dialog d) {
                        // Set before dismiss so the dismiss listener sees the continue click and
                        // does not finish a ShortCutActivity.
                        isClickRight[0] = true;
                        if (d != null) {
                            d.dismiss();
                        }
                        BiEventBuilder.create()
                                .put("da_activity", activityName)
                                .put("da_dialog", activityName + "-微信注意事项弹窗")
                                .put("da_uid", appInfo.getUid())
                                .put("da_view", activityName + "-微信注意事项弹窗"
                                        + "-" + continueText)
                                .send("da_click");
                        if (next != null) {
                            next.run();
                        }
                    }

                    // The left button is hidden, so nothing is wired here.
                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }
                }).setShowCheckBox(true).setRightText(continueText)
                .setRightButtonBackground(R.drawable.user_button_bg_selector)
                .build(context);
        // Both views come from CommonDialog's own layout and are found by id after build.
        final TextView tv_right = dialog.findViewById(R.id.tv_right);
        CheckBox cb_noToast = dialog.findViewById(R.id.cb_noToast);
        cb_noToast.setTextSize(14);
        tv_right.setEnabled(false);
        // Counts 5000 ms in 1000 ms ticks; onTick shows l / 1000 + 1 seconds, so 4999 ms left
        // reads 5s and 999 ms reads 1s, and onFinish restores the plain label.
        final long millisInFuture = 5000;
        // the continue button stays disabled until the countdown ends
        final CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long l) {
                tv_right.setText(continueText + " " + (l / 1000 + 1) + "s");
            }

            @Override
            public void onFinish() {
                tv_right.setEnabled(true);
                tv_right.setText(continueText);
            }
        };
        countDownTimer.start();
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling stops ticks from touching the button after dismissal. A dismissal without
        // continue inside a ShortCutActivity finishes that activity, abandoning the launch because
        // next never runs.
        dialog.setOnDismissListener(dialogInterface -> {
            countDownTimer.cancel();
            if (!isClickRight[0]) {
                if (context instanceof ShortCutActivity) {
                    ((Activity) context).finish();
                }
            }
        });
        // Returns false so the dialog's normal back handling still runs after the back click is
        // logged.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                BiEventBuilder.create()
                        .put("da_activity", activityName)
                        .put("da_dialog", activityName + "-微信注意事项弹窗")
                        .put("da_uid", appInfo.getUid())
                        .put("da_view",
                                activityName + "-微信注意事项弹窗-Back")
                        .send("da_click");
            }
            return false;
        });
        // Stored before showing, so backing out still counts as seen for this uid.
        SpHelper.put(context, "user_phone_info",
                "wechat_tips_not_remind_" + appInfo.getUid(), true);
        PopupActions.show(dialog);
        // An exposure event is logged each time the notice is shown.
        BiEventBuilder.create()
                .put("da_activity", activityName)
                .put("da_uid", appInfo.getUid())
                .put("da_dialog", activityName + "-微信注意事项弹窗")
                .send("da_dialog_exposure");
    }
}

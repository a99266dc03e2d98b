/*
 * Builds the privacy consent dialog and the quit confirmation dialog, and stores and reads the
 * user's consent flag. Resource strings are scanned for bracket characters, and the bracketed
 * titles become clickable links that open an in-app web page. The shared singleton caches one
 * permission dialog in a field: showPermissionDialog builds it once, showDialog shows it, and
 * dismissDialog closes it and clears the field so the next call rebuilds it. Layouts, texts, ids,
 * colours and styles are looked up by name through ResourceUtil. AbTestSwitch group checks decide
 * which texts, titles, links and buttons appear. Link clicks can record a statistic through
 * sendStatistics, which returns early until isUserAgreed reports consent.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.launch.SpHelper;

public class PermissionAndPrivacy {
    /**
     * Created lazily by getInstance and shared by every caller, so the cached dialog below is
     * shared as well.
     */
    private static PermissionAndPrivacy instance;
    /**
     * The cached permission dialog. It is null before the first build, after dismissDialog closes
     * a showing dialog, and after a failed show.
     */
    private Dialog dialog;
    /**
     * Names of string resources whose resolved text setTextBold searches for and emphasises inside
     * a span.
     */
    private String[] permissionKeys = {"permission_0", "permission_1", "permission_2", "permission_3",
            "permission_4", "permission_5", "permission_6",
            "permission_7", "permission_8", "permission_9",
            "permission_10", "my_icon_again", "my_privacy_again","check_privacy_again","main_privacy_path"};

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PermissionAndPrivacy getInstance() {
        if (instance == null) {
            instance = new PermissionAndPrivacy();
        }
        return instance;
    }

    /**
     * Reports the user's choice from either dialog. The quit dialog dismisses itself before
     * calling back, while the permission dialog calls back first and then calls dismissDialog.
     */
    public interface PermissionCallback {
        void onDisagree();

        void onAgree();
    }

    /**
     * 创建对话框
     */
    private Dialog createDialog(Context context, View view) {
        // The theme is resolved by its resource name, so renaming the style resource breaks this
        // lookup.
        int dialogThemeId = ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme");
        Dialog dialog = new Dialog(context, dialogThemeId);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The background colour id is resolved by name in the app's own package at run time rather
        // than through a compiled R reference.
        int dialog_bg_id = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        // getWindow can return null; in that case the dialog is returned with its default window
        // size, background and animation.
        if (window != null) {
            window.setBackgroundDrawableResource(dialog_bg_id);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width and height are both MATCH_PARENT, so the window fills the screen and the
            // layout centres its own content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            int dialogWindowAnimId = ResourceUtil.getIdOfStyle(context, "dialogWindowAnim");
            window.setWindowAnimations(dialogWindowAnimId);//设置窗口弹出动画
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            // Changes made to lp take effect only after they are passed back through
            // setAttributes.
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * For each key, resolves its text and marks only the first place that text appears in the
     * span: bold always, and also coloured when the group D check passes. For example, if a
     * resolved text of length 4 is first found at index 10, the span covers indices 10 to 13. An
     * exception for one key is caught and printed, and the loop moves on to the next key.
     */
    private void setTextBold(Context context, SpannableString spannableString) {
        for (int i = 0; i < permissionKeys.length; i++) {
            String permission = "";
            try {
                permission = ResourceUtil.getString(context, permissionKeys[i]);
                int start = spannableString.toString().indexOf(permission);
                Log.d("PermissionAndPrivacy", "setTextBold: start = " + start);
                // indexOf returns -1 when the text does not appear, and then no span is added for
                // that key.
                if (start >= 0) {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + permission.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (AbTestSwitch.isGroupD()) {
                        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getcolor(context,"color_4b74c8")), start, start + permission.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建服务协议的Span
     */
    public static ClickableSpan createServiceProtocolSpan(final Context context) {
        // Same as the two-argument form with statistics enabled.
        return createServiceProtocolSpan(context, true);
    }

    /**
     * 创建服务协议的Span
     *
     * @param isSendStatistics 是否需要发送统计
     */
    public static ClickableSpan createServiceProtocolSpan(final Context context, final boolean isSendStatistics) {
        int color = ResourceUtil.getcolor(context,"color_4b74c8");
        // The link colour is color_08c363 when the group E check passes, otherwise color_4b74c8.
        return createServiceProtocolSpan(context, isSendStatistics, AbTestSwitch.isGroupE() ? ResourceUtil.getcolor(context,"color_08c363") : color);
    }

    /**
     * When clicked, the span optionally records a statistic with keys 84000 and 5. It then starts
     * the in-app web activity by its package-scoped action, passing the URL under "click_url" and
     * the marker "protocol" under "from". FLAG_ACTIVITY_NEW_TASK is added because context may not
     * be an Activity.
     */
    public static ClickableSpan createServiceProtocolSpan(final Context context, final boolean isSendStatistics, final int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (isSendStatistics) {
                    sendStatistics(context, "服务协议的点击次数", 84000, 5);
                }
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                String url = getServiceProtocolUrl();
                // With a null or empty URL no activity is started, but the highlight is still
                // cleared below.
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("click_url", url);
                    intent.putExtra("from", "protocol");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drawn in the chosen colour and with underlining turned off, replacing
                // ClickableSpan's default underlined link look.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 获取服务协议的url
     */
    public static String getServiceProtocolUrl() {
        return CommonData.APP_SERVICE_PROTOCOL_URL;
    }

    public static ClickableSpan createPrivacyPolicySpan(final Context context) {
        // Same as the two-argument form with statistics enabled.
        return createPrivacyPolicySpan(context, true);
    }

    public static ClickableSpan createPrivacyPolicySpan(final Context context, final boolean isSendStatistics) {
        int color = ResourceUtil.getcolor(context,"color_4b74c8");
        // Uses the same colour choice as the service protocol span: color_08c363 in group E,
        // otherwise color_4b74c8.
        return createPrivacyPolicySpan(context, isSendStatistics, AbTestSwitch.isGroupE() ? ResourceUtil.getcolor(context,"color_08c363") : color);
    }

    /**
     * Works like the service protocol span but records keys 84000 and 2, opens getPrivacyUrl, and
     * passes "privacy" under "from".
     */
    public static ClickableSpan createPrivacyPolicySpan(final Context context, final boolean isSendStatistics, final int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (isSendStatistics) {
                    sendStatistics(context, "隐私政策的点击次数", 84000, 2);
                }
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                String url = getPrivacyUrl();
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("from","privacy");
                    intent.putExtra("click_url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 获取隐私政策的url
     */
    public static String getPrivacyUrl() {
        return CommonData.PRIVACY_URL;
    }

    /**
     * Picks the link colour the same way as the other span factories and delegates to
     * createPrivacySummarySpan. This span never records a statistic.
     */
    public static ClickableSpan createPrivacySpan(final Context context) {
        return createPrivacySummarySpan(context,
                ResourceUtil.getcolor(context, AbTestSwitch.isGroupE() ? "color_08c363" : "color_4b74c8"));
    }

    public static ClickableSpan createPrivacySummarySpan(final Context context, final int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                String url;
                // The summary URL depends on whether the main-app check passes, so each build
                // opens its own summary page.
                if (AbTestSwitch.isMainApp()) {
                    url = CommonData.PRIVACY_SUMMARY_URL;
                } else {
                    url = CommonData.PRIVACY_SUMMARY_MAJIA_URL;
                }
                if (!TextUtils.isEmpty(url)) {
                    // The "from" marker is "privacy", the same one the privacy policy span sends,
                    // so the target page cannot tell the two apart by this extra.
                    intent.putExtra("from","privacy");
                    intent.putExtra("click_url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 显示二次确认对话框
     */
    public void showQuitDialog(Context context, PermissionCallback callback) {
        // Builds a new dialog on every call; nothing here is cached. The text from "quit_and_sure"
        // is expected to contain 《》 pairs. If a needed bracket is missing, indexOf returns -1 and
        // setSpan receives an invalid range.
        View contentView = ResourceUtil.getLayout(context,"dialog_quit_and_sure");
        final Dialog quitDialog = createDialog(context, contentView);
        TextView content_tv = contentView.findViewById(ResourceUtil.getId(context,"content_tv"));
        TextView title_tv = contentView.findViewById(ResourceUtil.getId(context,"sure_again_title"));
        Button btn_again = contentView.findViewById(ResourceUtil.getId(context,"btn_agree"));
        TextView btn_quit = contentView.findViewById(ResourceUtil.getId(context,"btn_disagree_quit"));
        if (AbTestSwitch.isGroupF()) {
            title_tv.setText(String.format(ResourceUtil.getString(context,"permission_dialog_title"),
                    ResourceUtil.getString(context,"app_name")));
        }
        String content = ResourceUtil.getString(context,"quit_and_sure");
        SpannableString spanContent = new SpannableString(content);
        ClickableSpan privacyPolicySpan = createPrivacyPolicySpan(context);
        // Only the first 《 and 》 are found here. The service protocol span later uses the last
        // pair, which is the same pair when the text holds only one.
        int startRight = content.indexOf("《");
        int endRight = content.indexOf("》");
        int startSelf = content.indexOf("（");
        int endSelf = content.indexOf("）");
        // In groups E and B, text inside full-width parentheses becomes a summary link. The range
        // starts at startSelf + 1 and ends before endSelf, so the parentheses themselves are not
        // part of the link.
        boolean isDouble = AbTestSwitch.isGroupE() || AbTestSwitch.isGroupB();
        if (startSelf != -1 && endSelf != -1 && isDouble) {
            ClickableSpan privacySpan = createPrivacySpan(context);
            spanContent.setSpan(privacySpan, startSelf + 1, endSelf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanContent.setSpan(privacyPolicySpan, startRight, endRight + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (AbTestSwitch.isGroupC()) {
            // In group C the search for the second pair starts just after the first pair's
            // brackets.
            int startRest = content.indexOf("《", startRight + 1);
            int endRest = content.indexOf("》", endRight + 1);
            ClickableSpan privacySpan = createPrivacySpan(context);
            // endRight + 3 as the exclusive end covers 》 and the two characters after it. For
            // example, with 《 at 5 and 》 at 10, the link covers indices 5 through 12.
            spanContent.setSpan(privacySpan, startRight, endRight + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanContent.setSpan(privacyPolicySpan, startRest, endRest + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanContent.setSpan(privacyPolicySpan, startRight, endRight + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ClickableSpan serviceProtocolSpan = createServiceProtocolSpan(context);
        // lastIndexOf selects the final 《》 pair for the service protocol link.
        spanContent.setSpan(serviceProtocolSpan, content.lastIndexOf("《"), content.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links are
        // drawn but cannot be clicked.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        content_tv.setText(spanContent);
        // Each button dismisses the dialog if it is showing, then reports the choice.
        btn_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quitDialog != null && quitDialog.isShowing()) {
                    quitDialog.dismiss();
                }
                callback.onAgree();
            }
        });
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quitDialog != null && quitDialog.isShowing()) {
                    quitDialog.dismiss();
                }
                callback.onDisagree();
            }
        });
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        // The dialog is shown only for an Activity context that is not finishing. With any other
        // context nothing appears and neither callback runs.
        if (quitDialog != null && context instanceof Activity && !(((Activity) context).isFinishing())) {
            // Not cancelable, so the back key and outside touches cannot close it; the user has to
            // press one of the two buttons.
            quitDialog.setCancelable(false);
            quitDialog.show();
        }
    }

    /**
     * 显示隐私权限协议对话框
     */
    public void showPermissionDialog(Context context, PermissionCallback callback, DialogInterface.OnKeyListener keyListener) {
        // The permission dialog is built only once and cached in the field. It is rebuilt only
        // after dismissDialog or a failed show sets it back to null. The callback and keyListener
        // from later calls are ignored while a dialog is cached.
        if (dialog == null) {
            View contentView = ResourceUtil.getLayout(context,"dialog_permission_privacy");
            dialog = createDialog(context, contentView);
            TextView content_tv = contentView.findViewById(ResourceUtil.getId(context,"permission_privacy_tv"));
            TextView content_tv2 = contentView.findViewById(ResourceUtil.getId(context,"privacy_text"));
            Button btn_ok = contentView.findViewById(ResourceUtil.getId(context,"btn_agree_continue"));
            // In the main app, "permission_paragraph_5" is expected to hold three 《》 pairs. The
            // first links to the privacy policy, the second to the privacy summary, and the last
            // to the service protocol. Key texts are made bold first, and the bold spans stay
            // alongside the link spans.
            if (AbTestSwitch.isMainApp()) {
                String content = ResourceUtil.getString(context,"permission_paragraph_5");
                SpannableString spanContent = new SpannableString(content);
                setTextBold(context, spanContent);
                ClickableSpan privacyPolicySpan = createPrivacyPolicySpan(context);
                int startRight = content.indexOf("《");
                int endRight = content.indexOf("》");
                int startSelf = content.indexOf("《", startRight + 1);
                int endSelf = content.indexOf("》", endRight + 1);
                spanContent.setSpan(privacyPolicySpan, startRight, endRight + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan privacySpan = createPrivacySpan(context);
                spanContent.setSpan(privacySpan, startSelf, endSelf + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan serviceProtocolSpan = createServiceProtocolSpan(context);
                spanContent.setSpan(serviceProtocolSpan, content.lastIndexOf("《"), content.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content_tv.setMovementMethod(LinkMovementMethod.getInstance());
                content_tv.setText(spanContent);
                // The second text view is hidden because all the text goes into the first one.
                content_tv2.setVisibility(View.GONE);
                TextView btn_disagree = contentView.findViewById(ResourceUtil.getId(context,"btn_disagree"));
                btn_disagree.setVisibility(View.VISIBLE);
                btn_disagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback runs before dismissDialog, and dismissDialog clears the
                        // cached field so a later call builds a fresh dialog.
                        callback.onDisagree();
                        dismissDialog();
                    }
                });
            } else {
                String content;
                SpannableString spanContent;
                ClickableSpan privacyPolicySpan;
                int startLeft;
                int endLeft;
                int startRight;
                int endRight;
                int startSelf;
                int endSelf;
                // For other builds the texts are formatted with the app name, and the group checks
                // decide the title, emphasis, link ranges and which text view gets the links.
                String appName = ResourceUtil.getString(context,"app_name");
                if (AbTestSwitch.isGroupB() || AbTestSwitch.isGroupA() || AbTestSwitch.isGroupE() || AbTestSwitch.isGroupF()) {
                    TextView title_dialog = contentView.findViewById(ResourceUtil.getId(context,"dialog_title"));
                    title_dialog.setText(String.format(ResourceUtil.getString(context,"permission_dialog_title"), appName));
                }
                // Formatting happens before the bracket search, so every index refers to the
                // formatted text.
                content = String.format(ResourceUtil.getString(context,"permission_paragraph_4"), appName);
                spanContent = new SpannableString(content);
                if (AbTestSwitch.isGroupB() || AbTestSwitch.isGroupD() || AbTestSwitch.isGroupE() || AbTestSwitch.isGroupF()) {
                    setTextBold(context, spanContent);
                }
                privacyPolicySpan = createPrivacyPolicySpan(context);
                startLeft = content.indexOf("《");
                endLeft = content.indexOf("》");
                // In groups A and C the first link is widened by two characters past 》. The
                // second-pair search then starts after that widened end.
                if (AbTestSwitch.isGroupA() || AbTestSwitch.isGroupC()) {
                    endLeft = endLeft + 2;
                }
                startRight = content.indexOf("《", startLeft + 1);
                endRight = content.indexOf("》", endLeft + 1);
                startSelf = content.indexOf("（");
                endSelf = content.indexOf("）");
                // In groups D, E and B, the parenthesised text becomes the summary link and the
                // first pair the privacy policy link. Otherwise the first pair becomes the summary
                // link and the second pair the privacy policy link.
                if (AbTestSwitch.isGroupD() || AbTestSwitch.isGroupE() || AbTestSwitch.isGroupB()) {
                    spanContent.setSpan(createPrivacySpan(context), startSelf + 1, endSelf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanContent.setSpan(privacyPolicySpan, startLeft, endLeft + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanContent.setSpan(createPrivacySpan(context), startLeft, endLeft + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanContent.setSpan(privacyPolicySpan, startRight, endRight + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ClickableSpan serviceProtocolSpan = createServiceProtocolSpan(context);
                // The last 《》 pair in the formatted text becomes the service protocol link.
                int start = content.lastIndexOf("《");
                int end = content.lastIndexOf("》");
                spanContent.setSpan(serviceProtocolSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Group D adds UnderlineSpans over the same three ranges that carry the links.
                if (AbTestSwitch.isGroupD()) {
                    spanContent.setSpan(new UnderlineSpan(), startLeft, endLeft + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanContent.setSpan(new UnderlineSpan(), startSelf + 1, endSelf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanContent.setSpan(new UnderlineSpan(), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Outside group E the linked text goes into the second view, and the first view
                // gets a group-specific text. In group E the linked text goes into the first view,
                // and the second view keeps whatever the layout gives it.
                if (!AbTestSwitch.isGroupE()) {
                    content_tv2.setMovementMethod(LinkMovementMethod.getInstance());
                    content_tv2.setText(spanContent);
                    if (AbTestSwitch.isGroupC() || AbTestSwitch.isGroupA() || AbTestSwitch.isGroupF()) {
                        String content2 = ResourceUtil.getString(context,"permission_content_c");
                        SpannableString spanContent2 = new SpannableString(content2);
                        setTextBold(context, spanContent2);
                        // content_tv is null-checked before use because the layout may not contain
                        // that id.
                        if (content_tv != null) {
                            content_tv.setText(spanContent2);
                        }
                    } else if (AbTestSwitch.isGroupB()) {
                        String content2 = ResourceUtil.getString(context,"permission_content_b");
                        SpannableString spanContent2 = new SpannableString(content2);
                        setTextBold(context, spanContent2);
                        if (content_tv != null) {
                            content_tv.setText(spanContent2);
                        }
                    } else {
                        if (content_tv != null) {
                            content_tv.setText(String.format(ResourceUtil.getString(context,"permission_paragraph_majia_1"), appName));
                        }
                    }
                    // The disagree button is hidden by the layout unless it is made visible here,
                    // in the main-app branch, or in the group E block below.
                    TextView btn_disagree = contentView.findViewById(ResourceUtil.getId(context,"btn_disagree"));
                    btn_disagree.setVisibility(View.VISIBLE);
                    btn_disagree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.onDisagree();
                            dismissDialog();
                        }
                    });
                } else {
                    content_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    content_tv.setText(spanContent);
                }
            }
            // Group E shows the disagree button on every path, whether or not the main-app branch
            // ran.
            if (AbTestSwitch.isGroupE()) {
                TextView btn_disagree = contentView.findViewById(ResourceUtil.getId(context,"btn_disagree"));
                btn_disagree.setVisibility(View.VISIBLE);
                btn_disagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onDisagree();
                        dismissDialog();
                    }
                });
            }
            // Agreeing reports through the callback captured at build time and then clears the
            // cached dialog.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onAgree();
                    dismissDialog();
                }
            });
            // The key listener is the only way to react to keys such as back, because the dialog
            // is not cancelable.
            dialog.setOnKeyListener(keyListener);
            dialog.setCancelable(false);
        }
        // Runs both for a newly built dialog and for one already cached from an earlier call.
        showDialog();
    }

    /**
     * Shows the cached dialog unless it is null or already showing. If show throws, the error is
     * logged and the cache is dropped so the next showPermissionDialog call rebuilds it.
     */
    public void showDialog() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "showDialog()", e);
            dialog = null;
        }
    }

    /**
     * Closes and forgets the cached dialog only when it is showing; a dialog that is built but
     * hidden stays cached. If an exception occurs, it is logged and the field is still cleared.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "dismissDialog()", e);
            dialog = null;
        }
    }


    /**
     * Reads the stored consent flag. If nothing has been stored yet,
     * DualaidApkInfo.isAgreeByDefault() supplies the default.
     */
    public static boolean isUserAgreed(Context context) {
        // Reads "user_agree_privacy" from the "user_phone_info" preferences, the same location
        // setUserAgreed writes.
        boolean result = SpHelper.getBoolean(context, "user_phone_info",
                "user_agree_privacy", DualaidApkInfo.isAgreeByDefault());
        LogUtil.d("PermissionAndPrivacy", "isUserAgree : " + result);
        return result;
    }

    /**
     * Writes the flag that isUserAgreed reads and that sendStatistics checks before sending
     * anything.
     */
    public static void setUserAgreed(Context context, boolean userAgreed) {
        SpHelper.putBoolean(context, "user_phone_info",
                "user_agree_privacy", userAgreed, true);
    }

    /**
     * Sends nothing until the user has agreed. Otherwise it starts the named service in the app's
     * own package with type 8, the description and the two keys. If starting the service fails,
     * the error is logged and swallowed, so a link click that triggered the call still goes on to
     * open its page.
     */
    public static void sendStatistics(Context context, String description, int prikey1, int prikey2) {
        if (!isUserAgreed(context)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.write.info");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("type", 8);
        intent.putExtra("description", description);
        intent.putExtra("prikey1", prikey1);
        intent.putExtra("prikey2", prikey2);
        intent.setPackage(context.getPackageName());

        try {
            context.startService(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.e("PermissionAndPrivacy", "dealStaticsInSmt: " + e2.getMessage());
        }
    }
}

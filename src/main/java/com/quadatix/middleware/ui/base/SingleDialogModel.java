/*
 * Describes a dialog whose title, confirm text and message all come from string resources chosen
 * through a nested Builder, copied by the constructor into final fields. With a dialog key, the
 * constructor reads a per-key count from the "dialogs" preference store, and shouldSkip becomes
 * true once that count reaches the limit. Each negative click stores the count read at
 * construction plus one. Without a key, shouldSkip follows the builder's reminderChecked flag.
 * buildMessage resolves and formats the message resource through the host's Context, parses it as
 * HTML and rewires links to open in WebViewActivity2, and SingleDialogPresenter displays the
 * model.
 */
package com.quadatix.middleware.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import androidx.databinding.ObservableBoolean;

import com.welrilio.wfx.infocenter.WebViewActivity2;
import com.quadatix.vphone.middleware.R;
import com.zero.support.common.component.CommonActivity;

import com.zero.support.common.component.DialogModel;
import com.zero.support.common.component.DialogPresenter;

import com.zero.support.common.storage.Preference;

import com.zero.support.common.storage.PreferenceStore;

public class SingleDialogModel extends DialogModel {

    public final ObservableBoolean visibility = new ObservableBoolean();
    public final int confirmTextRes;
    public final int cancelTextRes;
    public final int titleRes;
    public final int messageRes;
    public final int reminderTextRes;
    public final Object[] formatArgs;
    public final boolean shouldSkip;
    public final String dialogKey;
    public final int dialogLimit;
    public final int shownCount;
    /**
     * Null when there is no dialog key, so onClick counts nothing.
     */
    public Preference<Integer> counter;

    @Override
    public void onClick(View view, int which) {
        super.onClick(view, which);
        // keyed dialogs count how often the negative button was pressed
        if (counter != null && which == DialogInterface.BUTTON_NEGATIVE) {
            // shownCount is fixed at construction, so repeated negative clicks on one model keep
            // storing the same value; for example, every click stores 1 when the model was built
            // from a stored 0.
            counter.set(shownCount + 1);
        }
    }

    public SingleDialogModel(Builder builder) {
        this.dialogKey = Builder.getDialogKey(builder);
        this.cancelTextRes = Builder.getCancelTextRes(builder);
        this.confirmTextRes = Builder.getConfirmTextRes(builder);
        this.titleRes = Builder.getTitleRes(builder);
        this.messageRes = Builder.getMessageRes(builder);
        this.reminderTextRes = Builder.getReminderTextRes(builder);
        this.formatArgs = Builder.getFormatArgs(builder);
        this.dialogLimit = Builder.getDialogLimit(builder);
        // with a key, the dialog is skipped once the stored count reaches the limit
        if (!TextUtils.isEmpty(dialogKey)) {
            // A new key reads as 0. With the builder's default limit of 0, the check 0 >= 0
            // already skips the dialog, while a limit of 2 lets it show until two negative clicks
            // have been stored.
            counter = PreferenceStore.of("dialogs", dialogKey, 0);
            shownCount = counter.get();
            shouldSkip = shownCount >= this.dialogLimit;
        } else {
            // Without a key there is no counter, and the builder's reminderChecked flag alone
            // decides skipping.
            shouldSkip = Builder.isReminderChecked(builder);
            shownCount = 0;
        }
    }

    @Override
    public DialogPresenter createPresenter(CommonActivity resume) {
        return new SingleDialogPresenter(resume);
    }

    /**
     * messageRes defaults to 0, so the builder needs it set. formatArgs fill its placeholders in
     * order, so %1$s with {"x"} gives x. If parsing or the cast to SpannableStringBuilder throws,
     * the unparsed resource text is returned.
     */
    public Spanned buildMessage() {
        String html;
        if (formatArgs != null) {
            html = getHost().getContext().getString(messageRes, formatArgs);
        } else {
            html = getHost().getContext().getString(messageRes);
        }
        try {
            SpannableStringBuilder spannable = (SpannableStringBuilder) Html.fromHtml(html);
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            for (URLSpan urlSpan : spans) {
                int start = spannable.getSpanStart(urlSpan);
                int end = spannable.getSpanEnd(urlSpan);
                int flags = spannable.getSpanFlags(urlSpan);
                URLSpan span = new URLSpan(urlSpan.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        openUrl(widget, urlSpan.getURL());
                    }
                };
                // Removing the original before setting the replacement on the same range and flags
                // leaves one link per range, and its click goes to openUrl.
                spannable.removeSpan(urlSpan);
                spannable.setSpan(span, start, end, flags);
            }
            return spannable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableString(html);
    }

    public String getConfirmText() {
        return getHost().getContext().getString(confirmTextRes);
    }

    public String getTitle() {
        return getHost().getContext().getString(titleRes);
    }

    /**
     * Uses the clicked view's Context to start WebViewActivity2 with the URL as EXTRA_URL.
     */
    public void openUrl(View widget, String url) {
        widget.getContext().startActivity(new Intent(widget.getContext(), WebViewActivity2.class)
                .putExtra(WebViewActivity2.EXTRA_URL, url));
    }

    /**
     * Text ids default to the shared confirm, cancel, title and no-more-reminders strings.
     * dialogKey, limit, formatArgs and reminderChecked have no setter and are assigned as public
     * fields.
     */
    public static class Builder {

        public String dialogKey;
        public int limit;

        public int confirmTextRes = R.string.dialog_confirm;
        public int cancelTextRes = R.string.dialog_cancel;
        public int titleRes = R.string.dialog_title;
        public int reminderTextRes = R.string.dialog_no_more_reminders;
        public int messageRes;
        public Object[] formatArgs;
        public boolean reminderChecked;


        public static int getCancelTextRes(Builder builder) {
            return builder.cancelTextRes;
        }

        public static int getConfirmTextRes(Builder builder) {
            return builder.confirmTextRes;
        }

        public static int getTitleRes(Builder builder) {
            return builder.titleRes;
        }

        public static int getMessageRes(Builder builder) {
            return builder.messageRes;
        }

        public static int getReminderTextRes(Builder builder) {
            return builder.reminderTextRes;
        }

        public static Object[] getFormatArgs(Builder builder) {
            return builder.formatArgs;
        }

        public static String getDialogKey(Builder builder) {
            return builder.dialogKey;
        }

        public static int getDialogLimit(Builder builder) {
            return builder.limit;
        }

        public static boolean isReminderChecked(Builder builder) {
            return builder.reminderChecked;
        }

        /**
         * Each build reads the persisted counter again.
         */
        public SingleDialogModel build() {
            return new SingleDialogModel(this);
        }

        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }


    }

}

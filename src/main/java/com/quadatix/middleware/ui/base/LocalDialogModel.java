/*
 * Describes a confirm/cancel dialog whose texts come from string resources or a literal message. A
 * nested Builder collects the settings, and the constructor copies them once into final fields.
 * With a dialog key, the constructor reads a per-key count from the "dialogs" preference store and
 * derives shouldSkip from it, and a negative click later stores that count plus one. The getters
 * resolve resource ids through the host's Context. Message links are rewired to open in
 * WebViewActivity2, optionally rewritten first by a UrlResolver, and LocalDialogPresenter displays
 * the model.
 */
package com.quadatix.middleware.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.ObservableBoolean;

import com.welrilio.wfx.infocenter.WebViewActivity2;
import com.quadatix.vphone.middleware.R;
import com.zero.support.common.component.CommonActivity;

import com.zero.support.common.component.DialogModel;
import com.zero.support.common.component.DialogPresenter;

import com.zero.support.common.storage.Preference;

import com.zero.support.common.storage.PreferenceStore;

public class LocalDialogModel extends DialogModel {

    /**
     * Optional hook applied to a link's URL when it is clicked; null leaves the URL unchanged. It
     * is public, so it can be replaced after construction, and the link span reads it again on
     * every click.
     */
    public UrlResolver callback;

    /**
     * Receives the href of a clicked message link and returns the URL handed to openUrl.
     */
    public interface UrlResolver {
        String resolve(String url);
    }

    public final ObservableBoolean visibility = new ObservableBoolean();
    public final String message;
    public final int confirmTextRes;
    public final int cancelTextRes;
    public final boolean reminderChecked;
    public final int titleRes;
    public final int messageRes;
    public final int reminderTextRes;
    public final Object[] formatArgs;
    public final int iconRes;
    /**
     * True when the dialog should not be shown. For keyed dialogs this depends on the stored count
     * against dialogLimit; otherwise it is the builder's showReminder flag.
     */
    public final boolean shouldSkip;
    public final String dialogKey;
    public final int dialogLimit;
    /**
     * Count read from the preference at construction, or 0 for unkeyed dialogs. It is never
     * refreshed, so every negative click on one model stores the same value.
     */
    public final int shownCount;
    /**
     * Persisted per-key count; null when no dialog key was given, which turns counting off in
     * onClick.
     */
    public Preference<Integer> counter;
    public Builder builder;

    @Override
    public void onClick(View view, int which) {
        super.onClick(view, which);
        // keyed dialogs count how often the negative button was pressed
        if (counter != null && which == DialogInterface.BUTTON_NEGATIVE) {
            // Example: a stored 2 and a limit of 3 give shownCount 2 and shouldSkip false. A
            // negative click stores 3, so the next model built for that key has shouldSkip true.
            counter.set(shownCount + 1);
        }
    }

    public LocalDialogModel(Builder builder) {
        // The tag goes to DialogModel, and the builder itself is kept because getMessage reads its
        // dismissible flag later.
        super(Builder.getTag(builder));
        this.builder = builder;
        this.dialogKey = Builder.getDialogKey(builder);
        this.confirmTextRes = Builder.getConfirmTextRes(builder);
        this.cancelTextRes = Builder.getCancelTextRes(builder);
        this.iconRes = Builder.getIcon(builder);
        this.titleRes = Builder.getTitleRes(builder);
        this.messageRes = Builder.getMessageRes(builder);
        this.reminderChecked = Builder.isReminderChecked(builder);
        this.message = Builder.getMessage(builder);
        this.reminderTextRes = Builder.getReminderTextRes(builder);
        this.formatArgs = Builder.getFormatArgs(builder);
        this.dialogLimit = Builder.getDialogLimit(builder);
        this.callback = Builder.getCallback(builder);
        // with a key, the dialog is skipped once the stored count reaches the limit
        if (!TextUtils.isEmpty(dialogKey)) {
            // A key never seen before reads as 0. With the builder's default limit of 0, the check
            // 0 >= 0 already sets shouldSkip.
            counter = PreferenceStore.of("dialogs", dialogKey, 0);
            shownCount = counter.get();
            shouldSkip = shownCount >= this.dialogLimit;
        } else {
            shouldSkip = Builder.isShowReminder(builder);
            shownCount = 0;
        }
    }

    @Override
    public DialogPresenter createPresenter(CommonActivity resume) {
        return new LocalDialogPresenter(resume);
    }

    /**
     * A non-null literal message wins over messageRes; otherwise messageRes is resolved, formatted
     * with formatArgs when present, so with neither set getString receives id 0. The text is
     * parsed as HTML only when the builder is dismissible; otherwise it comes back as plain text
     * with any tags left in.
     */
    public Spanned getMessage() {
        String html;
        if (message != null) {
            html = message;
        } else {
            if (formatArgs != null) {
                // The array is passed as varargs and fills the resource's placeholders in order;
                // for example, %1$d with {5} becomes 5.
                html = getHost().getContext().getString(messageRes, formatArgs);
            } else {
                html = getHost().getContext().getString(messageRes);
            }
        }
        if (Builder.isDismissible(builder)) {
            try {
                // The parse result is cast to SpannableStringBuilder so spans can be swapped in
                // place. If parsing or the cast throws, the catch falls through to the unparsed
                // text.
                SpannableStringBuilder spannable = (SpannableStringBuilder) Html.fromHtml(html);
                URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
                for (URLSpan urlSpan : spans) {
                    int start = spannable.getSpanStart(urlSpan);
                    int end = spannable.getSpanEnd(urlSpan);
                    int flags = spannable.getSpanFlags(urlSpan);
                    // The replacement keeps the same URL but sends clicks through the resolver and
                    // openUrl. The resolver is looked up at click time, so a callback assigned
                    // after getMessage still applies.
                    URLSpan span = new URLSpan(urlSpan.getURL()) {
                        @Override
                        public void onClick(View widget) {
                            String url = urlSpan.getURL();
                            if (getCallback(LocalDialogModel.this) != null) {
                                url = getCallback(LocalDialogModel.this).resolve(url);
                            }
                            openUrl(widget, url);
                        }
                    };
                    // The original span is removed before the new one is set on the same range
                    // with the same flags, so a single link covers that text.
                    spannable.removeSpan(urlSpan);
                    spannable.setSpan(span, start, end, flags);
                }
                return spannable;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new SpannableString(html);
    }

    public static UrlResolver getCallback(LocalDialogModel model) {
        return model.callback;
    }

    public Drawable getIcon() {
        // An iconRes of 0, the builder's default, means no icon and yields null.
        return iconRes != 0 ? ResourcesCompat.getDrawable(getHost().getContext().getResources(), iconRes, null) : null;
    }

    public String getCancelText() {
        return getHost().getContext().getString(this.cancelTextRes);
    }

    public String getConfirmText() {
        return getHost().getContext().getString(this.confirmTextRes);
    }

    public String getTitle() {
        return getHost().getContext().getString(this.titleRes);
    }

    public boolean isReminderChecked() {
        return reminderChecked;
    }

    /**
     * Starts WebViewActivity2 from the clicked view's Context, passing the URL as EXTRA_URL.
     */
    public void openUrl(View widget, String url) {
        widget.getContext().startActivity(new Intent(widget.getContext(), WebViewActivity2.class)
                .putExtra(WebViewActivity2.EXTRA_URL, url));
    }

    /**
     * Text ids default to the shared confirm, cancel, title and no-more-reminders strings, and
     * dismissible defaults to true. dialogKey, limit and showReminder have no setter and are
     * assigned directly as public fields.
     */
    public static class Builder {

        public String dialogKey;
        public boolean showReminder;
        public boolean dismissible = true;
        public int limit;

        public String tag;

        public String message;

        public UrlResolver callback;

        public int confirmTextRes = R.string.dialog_confirm;
        public int cancelTextRes = R.string.dialog_cancel;
        public int titleRes = R.string.dialog_title;
        public int reminderTextRes = R.string.dialog_no_more_reminders;
        public int iconRes;
        public int messageRes;
        public Object[] formatArgs;
        public boolean reminderChecked;


        /**
         * These static getters are how the model's constructor reads each field.
         */
        public static String getTag(Builder builder) {
            return builder.tag;
        }

        public static int getCancelTextRes(Builder builder) {
            return builder.cancelTextRes;
        }

        public static int getDialogLimit(Builder builder) {
            return builder.limit;
        }

        public static UrlResolver getCallback(Builder builder) {
            return builder.callback;
        }

        public static boolean isShowReminder(Builder builder) {
            return builder.showReminder;
        }

        public static int getIcon(Builder builder) {
            return builder.iconRes;
        }

        public static boolean isDismissible(Builder builder) {
            return builder.dismissible;
        }

        public static int getConfirmTextRes(Builder builder) {
            return builder.confirmTextRes;
        }

        public static boolean isReminderChecked(Builder builder) {
            return builder.reminderChecked;
        }

        public static int getTitleRes(Builder builder) {
            return builder.titleRes;
        }

        public static int getMessageRes(Builder builder) {
            return builder.messageRes;
        }

        public static String getMessage(Builder builder) {
            return builder.message;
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

        /**
         * Each call makes a new model, which reads the persisted counter again at that moment.
         */
        public LocalDialogModel build() {
            return new LocalDialogModel(this);
        }

        public Builder setCallback(UrlResolver callback) {
            this.callback = callback;
            return this;
        }

        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDismissible(boolean dismissible) {
            this.dismissible = dismissible;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setReminderChecked(boolean reminderChecked) {
            this.reminderChecked = reminderChecked;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setCancelTextRes(int cancelTextRes) {
            this.cancelTextRes = cancelTextRes;
            return this;
        }

        public Builder setConfirmTextRes(int confirmTextRes) {
            this.confirmTextRes = confirmTextRes;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

    }


}

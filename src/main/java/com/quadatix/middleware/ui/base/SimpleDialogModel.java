/*
 * Describes a dialog whose title, button texts, icon and message are plain strings assigned
 * directly to public fields, with no constructor or builder. buildMessage formats the message,
 * parses it as HTML and rewires links to open in WebViewActivity2 through the host's Context.
 * SimpleDialogPresenter displays it. A negative click stores shownCount + 1 into counter, but only
 * when the caller has assigned counter.
 */
package com.quadatix.middleware.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.welrilio.wfx.infocenter.WebViewActivity2;
import com.zero.support.common.component.CommonActivity;

import com.zero.support.common.component.DialogModel;
import com.zero.support.common.component.DialogPresenter;

import com.zero.support.common.storage.Preference;

public class SimpleDialogModel extends DialogModel {
    public String message;
    public String cancelText;
    public String confirmText;
    public String title;
    public String icon;
    public boolean dismissible;

    public Object[] formatArgs;
    public int shownCount;
    public Preference<Integer> counter;

    @Override
    public void onClick(View view, int which) {
        super.onClick(view, which);
        // keyed dialogs count how often the negative button was pressed
        if (counter != null && which == DialogInterface.BUTTON_NEGATIVE) {
            counter.set(shownCount + 1);
        }
    }

    @Override
    public DialogPresenter createPresenter(CommonActivity resume) {
        return new SimpleDialogPresenter(resume);
    }

    /**
     * Returns null when message is null. formatArgs are applied with String.format before HTML
     * parsing; for example, "%d items" with {3} gives "3 items". If parsing or the cast throws,
     * the formatted text is returned unparsed.
     */
    public Spanned buildMessage() {
        String text = this.message;
        if (text == null) {
            return null;
        }
        if (this.formatArgs != null) {
            text = String.format(this.message, this.formatArgs);
        }
        try {
            SpannableStringBuilder spannable = (SpannableStringBuilder) Html.fromHtml(text);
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
                // Removing the original span before setting the replacement on the same range and
                // flags leaves exactly one link there.
                spannable.removeSpan(urlSpan);
                spannable.setSpan(span, start, end, flags);
            }
            return spannable;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return new SpannableString(text);
    }

    public String getTitle() {
        return this.title;
    }

    public String getIcon() {
        return icon;
    }

    public String getConfirmText() {
        return this.confirmText;
    }

    public String getCancelText() {
        return this.cancelText;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    /**
     * Starts the activity from the host's Context rather than from the clicked view's.
     */
    public void openUrl(View widget, String url) {
        getHost().getContext().startActivity(new Intent(getHost().getContext(), WebViewActivity2.class)
                .putExtra(WebViewActivity2.EXTRA_URL, url));
    }

}

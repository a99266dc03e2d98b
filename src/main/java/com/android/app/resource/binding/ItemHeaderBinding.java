/*
 * Holds references to four views of a header row: an image icon, a label text view, and title and
 * subtitle text views. It declares no bindable variables, and the four final fields are filled
 * once from constructor arguments in icon, label, subtitle, title order.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ItemHeaderBinding extends ViewDataBinding {
    public final AppCompatImageView icon;
    public final TextView label;
    public final AppCompatTextView subtitle;
    public final AppCompatTextView title;

    protected ItemHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView icon, TextView label, AppCompatTextView subtitle,
            AppCompatTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.label = label;
        this.subtitle = subtitle;
        this.title = title;
    }
}

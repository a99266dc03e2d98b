/*
 * Declares a picker-row binding with an icon, a title view and a bindable MirrorPackage held in
 * mItem. The fields are only stored here, and reading the item to fill the views is left to a
 * subclass.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.vo.MirrorPackage;

public abstract class ItemPickerBinding extends ViewDataBinding {
    public final AppCompatImageView icon;
    @Bindable
    protected MirrorPackage mItem;
    public final AppCompatTextView titleView;

    protected ItemPickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView icon, AppCompatTextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.titleView = titleView;
    }
}

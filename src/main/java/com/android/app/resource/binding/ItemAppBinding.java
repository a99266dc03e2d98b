/*
 * Declares a list-row binding with an icon and two text views, plus two bindable inputs: the row's
 * ItemViewHolder and the MirrorPackage it shows. The subclass sets these through typed setters and
 * reads them when rebinding; the protected fields are the storage those setters write.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.vo.MirrorPackage;
import com.zero.support.common.widget.recycler.ItemViewHolder;

public abstract class ItemAppBinding extends ViewDataBinding {
    @Bindable
    protected ItemViewHolder mViewModel;

    @Bindable
    protected MirrorPackage mItem;
    public final AppCompatImageView icon;
    public final AppCompatTextView titleView;
    public final AppCompatTextView subtitleView;

    protected ItemAppBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView icon, AppCompatTextView titleView, AppCompatTextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}

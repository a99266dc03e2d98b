/*
 * Abstract holder for a single MirrorViewModel item. It exposes the bindable item field through
 * getItem and leaves setItem to subclasses, which store the model and schedule a rebind.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.MirrorViewModel;

public abstract class MirrorBaseBinding extends ViewDataBinding {
    @Bindable
    protected MirrorViewModel item;

    protected MirrorBaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public MirrorViewModel getItem() {
        return item;
    }

    public abstract void setItem(@Nullable MirrorViewModel item);
}

/*
 * Exposes two views of a floating-button layout: a FrameLayout container and the RippleFab inside
 * it. The constructor takes them in fab, container order, and the subclass must pass them that
 * way.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.widget.RippleFab;

public abstract class FabBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final RippleFab fab;

    protected FabBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RippleFab fab, FrameLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fab = fab;
        this.container = container;
    }

}

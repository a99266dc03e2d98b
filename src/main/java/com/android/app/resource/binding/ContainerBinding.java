/*
 * Base type for a layout bound with no view fields; it only passes the binding component, root
 * view and watched-observable count up to ViewDataBinding.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ContainerBinding extends ViewDataBinding {

    protected ContainerBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}

/*
 * Abstract holder for a ProducerViewModel screen. It keeps a final reference to its icon view and
 * a bindable viewModel field that subclasses set through setViewModel.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.producer.ProducerViewModel;

public abstract class ProducerBaseBinding extends ViewDataBinding {
    public final AppCompatImageView icon;
    @Bindable
    protected ProducerViewModel viewModel;

    protected ProducerBaseBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView icon) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
    }

    /**
     * Implementations store the model and schedule a rebind; null is accepted.
     */
    public abstract void setViewModel(@Nullable ProducerViewModel viewModel);
}

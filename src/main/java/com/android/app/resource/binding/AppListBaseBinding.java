/*
 * Abstract holder for an app list screen. It keeps final references to a progress bar, a
 * RecyclerView and a SlideBar, all passed in by a subclass. It also has a bindable AppViewModel
 * field, which subclasses assign through setApp.
 */
package com.android.app.resource.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatix.mirror.apps.AppViewModel;
import com.zero.support.common.widget.SlideBar;

public abstract class AppListBaseBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final SlideBar slideBar;
    @Bindable
    protected AppViewModel app;

    protected AppListBaseBinding(Object bindingComponent, View root, int localFieldCount, ProgressBar progressBar, RecyclerView recyclerView, SlideBar slideBar) {
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.slideBar = slideBar;
    }

    /**
     * Implementations store the model in app and schedule a rebind; a null model is accepted.
     */
    public abstract void setApp(@Nullable AppViewModel app);
}

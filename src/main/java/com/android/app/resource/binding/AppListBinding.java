/*
 * Binds an AppViewModel to a FrameLayout that holds a progress bar, a RecyclerView and a SlideBar,
 * and shows or hides them from the model's loading flag. Setters and change callbacks only set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the lock, then applies the visibilities. Bit 1 tracks the loading ObservableBoolean, bit 2
 * the model and bit 4 a full invalidation. The loading observable sits in observer slot 0 and the
 * model in slot 1, which is how onFieldChange tells their notifications apart.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatix.mirror.apps.AppViewModel;
import com.zero.support.common.widget.SlideBar;

public class AppListBinding extends AppListBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first pass clears
     * it.
     */
    private long mDirtyFlags = -1L;
    private final FrameLayout container;

    public AppListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // mapBindings fills a 4-slot array with no includes or id lookups: index 0 is the
        // FrameLayout, 1 the progress bar, 2 the RecyclerView and 3 the SlideBar.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private AppListBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {

        // The local field count of 2 matches the two observer slots used with updateRegistration.
        super(bindingComponent, view, 2, (ProgressBar) bindings[1], (RecyclerView) bindings[2], (SlideBar) bindings[3]);

        this.progressBar.setTag(null);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.recyclerView.setTag(null);
        this.slideBar.setTag(null);

        setRootTag(view);
        // Forces a first pass, so the views get the not-loading layout even if no model is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops any earlier bits; bit 4 alone is enough, because executeBindings
            // tests the mask 7.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 6 is the only one handled; any other id returns false so the caller knows it
        // was not taken.
        if (6 == variableId) {
            setApp((AppViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setApp(@Nullable AppViewModel App) {
        // Registers the model in slot 1 before storing it, so its later notifications reach
        // onAppChanged.
        updateRegistration(1, App);
        this.app = App;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onLoadingChanged((ObservableBoolean) object, fieldId);
            case 1:
                return onAppChanged((AppViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onLoadingChanged(ObservableBoolean loading, int fieldId) {
        // Only field id 0 marks the loading value dirty; other ids return false and trigger
        // nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onAppChanged(AppViewModel app, int fieldId) {
        // Only field id 0 marks the model dirty; other ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags in one locked step, so a change that arrives while the
            // views update sets fresh bits for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        ObservableBoolean loading = null;
        int appSlideBarVisibile = 0;
        AppViewModel App = this.app;
        int appSlideBarVisibile_1 = 0;
        int appSlideBarVisibile_2 = 0;
        // Any of bits 1, 2 or 4 means the loading state must be read again.
        if ((dirtyFlags & 7) != 0) {
            if (App != null) {
                loading = App.getLoading();
            }
            // Re-registers slot 0 on each pass so the observer follows whichever loading
            // observable the current model returns; with no model this is null.
            updateRegistration(0, loading);

            // Stays false when there is no model or no observable, which gives the not-loading
            // layout.
            boolean loadingPojoSnippetXmlAppViewModelLoading = false;
            if (loading != null) {
                loadingPojoSnippetXmlAppViewModelLoading = loading.get();
            }
            if ((dirtyFlags & 7) != 0) {
                if (loadingPojoSnippetXmlAppViewModelLoading) {
                    dirtyFlags |= 16;
                    dirtyFlags |= 64;
                } else {

                    dirtyFlags |= 8;
                    dirtyFlags |= 32;
                }
            }
            // While loading, the progress bar is VISIBLE (0) and the list and SlideBar are GONE
            // (8); otherwise the reverse. For example, loading true gives 0, 8 and 8.
            appSlideBarVisibile_2 = loadingPojoSnippetXmlAppViewModelLoading ? 0 : 8;
            appSlideBarVisibile_1 = loadingPojoSnippetXmlAppViewModelLoading ? 8 : 0;
            appSlideBarVisibile = loadingPojoSnippetXmlAppViewModelLoading ? 8 : 0;
        }
        if ((dirtyFlags & 7) != 0) {
            this.progressBar.setVisibility(appSlideBarVisibile_2);
            this.recyclerView.setVisibility(appSlideBarVisibile_1);
            this.slideBar.setVisibility(appSlideBarVisibile);
        }
    }
}

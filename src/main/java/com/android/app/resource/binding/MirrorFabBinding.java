/*
 * Binds a ListViewModel to a CoordinatorLayout screen with a back image, a progress bar, a
 * RecyclerView, a FrameLayout holding an included empty-state layout, and toolbar, title and fab
 * views found by id. The model's empty, loading and loaded states each drive one view's
 * visibility. A reusable FabClickListener sends back-image clicks to the model. Changes only set
 * bits in mDirtyFlags; executeBindings reads each model property only when one of its bits is set,
 * applies the matching views and then runs the included binding.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.resource.R;
import com.quadatix.mirror.ListViewModel;
import com.quadatix.mirror.widget.RippleFab;

public class MirrorFabBinding extends ListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine view slots in total; slot 2, the frame container, holds the included
        // view_bound_empty_package layout, whose binding lands in slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(2, new String[]{"view_bound_empty_package"}, new int[]{5}, new int[]{R.layout.view_bound_empty_package});
        sViewsWithIds = new SparseIntArray();
        // Views that have ids but no bound expressions are placed in slots 6 to 8, so the
        // constructor can hand them to the superclass.
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.title, 7);
        sViewsWithIds.put(R.id.fab, 8);
    }

    /**
     * Created on the first bind and reused afterwards, so a rebind only swaps its model reference.
     */
    private FabClickListener mFabListener;
    /**
     * Bit 1 is the model itself, bits 2, 4 and 8 are changes to single model properties, and bit
     * 16 is a full invalidation.
     */
    private long mDirtyFlags = -1L;
    private final CoordinatorLayout rootLayout;
    private final ContainerBinding container;

    public MirrorFabBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds));
    }

    private MirrorFabBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {

        // Argument order maps the array: 2 frame container, 1 back image, 8 fab, 4 progress bar, 3
        // list, 7 title, 6 toolbar. One observer slot holds the model.
        super(bindingComponent, view, 1, (FrameLayout) bindings[2], (ImageView) bindings[1], (RippleFab) bindings[8], (ProgressBar) bindings[4], (RecyclerView) bindings[3], (TextView) bindings[7], (Toolbar) bindings[6]);

        this.frameContainer.setTag(null);
        this.ivBack.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.container = (ContainerBinding) bindings[5];
        // Registers the included binding as a child of this binding rather than as a plain view.
        setContainedBinding(this.container);
        this.recyclerView.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16;
        }
        // The included binding is invalidated too, so its own views refresh on the next pass.
        this.container.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts, so this returns true even when the
        // parent's own flags are clear.
        if (this.container.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (6 == variableId) {
            setViewModel((ListViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ListViewModel ViewModel) {
        // The model occupies observer slot 0, the only slot this class uses.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((ListViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(ListViewModel ViewModel, int fieldId) {
        // Field id 0 marks the whole model dirty. Ids 4, 2 and 5 set bits 2, 4 and 8, which drive
        // the loaded, empty and loading visibilities. Any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        if (fieldId == 4) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        if (fieldId == 2) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        if (fieldId == 5) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        int viewModelIsEmptyVisibility = 0;
        int viewModelIsLoadingVisibility = 0;
        int viewModelIsLoadedVisibility = 0;
        FabClickListener javaLangObjectNullViewModelLambdaImplement = null;
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ListViewModel viewModel = this.viewModel;
        // Mask 31 covers every bit, so no model property is read when no relevant flag is set.
        if ((dirtyFlags & 31) != 0) {


            // Mask 21 is bits 1, 4 and 16: a new model, an empty-state change or a full
            // invalidation. For example, flags of 4 alone re-read isEmpty but skip isLoading and
            // isLoaded.
            if ((dirtyFlags & 21) != 0) {
                // A null model counts as not empty, which hides the empty layout.
                boolean viewModelIsEmpty = viewModel != null ? viewModel.isEmpty() : false;
                if ((dirtyFlags & 21) != 0) {
                    if (viewModelIsEmpty) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }

                // In each of these ternaries, 0 is VISIBLE and 8 is GONE.
                viewModelIsEmptyVisibility = viewModelIsEmpty ? 0 : 8;
            }

            // Mask 25 is bits 1, 8 and 16, covering the loading state.
            if ((dirtyFlags & 25) != 0) {
                boolean viewModelIsLoading = viewModel != null ? viewModel.isLoading() : false;
                if ((dirtyFlags & 25) != 0) {
                    if (viewModelIsLoading) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }

                viewModelIsLoadingVisibility = viewModelIsLoading ? 0 : 8;
            }

            // Mask 17 is bits 1 and 16, so the listener changes only when the model is replaced or
            // everything is invalidated. With a null model the local stays null and the click
            // handler is cleared.
            if ((dirtyFlags & 17) != 0) {
                if (viewModel != null) {
                    FabClickListener viewModelEmptyJavaLangObjectNullViewModelLambdaImplement = mFabListener;
                    if (viewModelEmptyJavaLangObjectNullViewModelLambdaImplement == null) {
                        viewModelEmptyJavaLangObjectNullViewModelLambdaImplement = new FabClickListener();
                        mFabListener = viewModelEmptyJavaLangObjectNullViewModelLambdaImplement;
                    }
                    javaLangObjectNullViewModelLambdaImplement = viewModelEmptyJavaLangObjectNullViewModelLambdaImplement.bind(viewModel);
                }
            }

            // Mask 19 is bits 1, 2 and 16, covering the loaded state.
            if ((dirtyFlags & 19) != 0) {
                boolean viewModelIsLoaded = viewModel != null ? viewModel.isLoaded() : false;
                if ((dirtyFlags & 19) != 0) {
                    if (viewModelIsLoaded) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }

                viewModelIsLoadedVisibility = viewModelIsLoaded ? 0 : 8;
            }
        }

        // The back image receives the listener, so its clicks go to the model's onFabClick.
        if ((dirtyFlags & 17) != 0) {
            this.ivBack.setOnClickListener(javaLangObjectNullViewModelLambdaImplement);
        }

        if ((dirtyFlags & 25) != 0) {
            this.progressBar.setVisibility(viewModelIsLoadingVisibility);
        }
        if ((dirtyFlags & 21) != 0) {
            // Visibility is set on the included layout's root view, not on the frame container.
            this.container.getRoot().setVisibility(viewModelIsEmptyVisibility);
        }
        if ((dirtyFlags & 19) != 0) {
            this.recyclerView.setVisibility(viewModelIsLoadedVisibility);
        }
        // Runs the included binding's pending work after this binding's own views are updated.
        executeBindingsOn(this.container);
    }

    /**
     * Reusable click adapter that forwards each click to the bound model's onFabClick.
     */
    public static class FabClickListener implements View.OnClickListener {

        private ListViewModel viewModel;

        @Nullable
        public FabClickListener bind(@Nullable ListViewModel value) {
            this.viewModel = value;
            // Returns null for a null model, so the result can go straight to setOnClickListener
            // and clear the handler.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            viewModel.onFabClick(arg0);
        }
    }
}

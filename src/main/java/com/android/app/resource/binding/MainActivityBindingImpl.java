/*
 * Binds the main screen layout and manages one nested binding: the included empty-package layout,
 * held as emptyConatiner. The constructor maps sixteen slots, passes fifteen of them to the
 * parent's fields and keeps the RelativeLayout at slot 1 privately. Each lifecycle call is
 * forwarded to the child: invalidateAll invalidates it, hasPendingBindings asks it, and
 * executeBindings runs its pending bindings, while this binding itself writes no view values.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.app.resource.R;
import com.quadatix.mirror.widget.RippleFab;

public class MainActivityBindingImpl extends MainActivityBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sixteen is the size of the slot array mapBindings fills, and it must match the count
        // passed in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        // The view at slot 2, the fragment container, includes view_bound_empty_package, and that
        // included layout's binding is stored at slot 4.
        sIncludes.setIncludes(2, new String[] {"view_bound_empty_package"},
            new int[] {4}, new int[] {R.layout.view_bound_empty_package});
        // Views found by id take slots 3 and 5 to 15. Slots 0, 1, 2 and 4 go to the coordinator
        // root, the RelativeLayout, the fragment container and the include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.banner_shake, 3);
        sViewsWithIds.put(R.id.view_status_bar, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.title, 7);
        sViewsWithIds.put(R.id.entrance, 8);
        sViewsWithIds.put(R.id.main_scroller, 9);
        sViewsWithIds.put(R.id.banner_layout, 10);
        sViewsWithIds.put(R.id.recyclerView, 11);
        sViewsWithIds.put(R.id.gourd_recycler, 12);
        sViewsWithIds.put(R.id.view_polling_layout, 13);
        sViewsWithIds.put(R.id.loadingView, 14);
        sViewsWithIds.put(R.id.fab, 15);
    }

    private final RelativeLayout rootLayout;

    private long dirtyFlags = -1;
    public MainActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Sixteen slots, matching the size given to IncludedLayouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private MainActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (FrameLayout) bindings[2]
            , (ViewPollingLayout) bindings[10]
            , (View) bindings[3]
            , (ContainerBinding) bindings[4]
            , (ImageView) bindings[8]
            , (RippleFab) bindings[15]
            , (CoordinatorLayout) bindings[0]
            , (RecyclerView) bindings[12]
            , (ProgressBar) bindings[14]
            , (ScrollView) bindings[9]
            , (RecyclerView) bindings[11]
            , (TextView) bindings[7]
            , (Toolbar) bindings[6]
            , (ViewPollingLayout) bindings[13]
            , (View) bindings[5]
            );
        this.fragmentContainer.setTag(null);
        // Registers the included binding as a child of this one, so its rebinds run through this
        // binding.
        setContainedBinding(this.emptyConatiner);
        this.coordinator.setTag(null);
        // Slot 1 has no field in the parent, so it is held here, where its layout tag is cleared
        // like the other views located without an id.
        this.rootLayout = (RelativeLayout) bindings[1];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit; 0x1 is set by changes reported from the included
                // binding.
                dirtyFlags = 0x2L;
        }
        // Without this call, a full invalidate would leave the included layout's own dirty state
        // as it was.
        emptyConatiner.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending work while the included binding has any.
        if (emptyConatiner.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Any id is accepted and its value dropped, because no variable is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeEmptyConatiner((ContainerBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEmptyConatiner(ContainerBinding EmptyConatiner, int fieldId) {
        // Field id 0 covers the whole child binding. A change there sets 0x1, which
        // executeBindings clears with no further effect.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
        // Runs the child's pending bindings now, as part of this pass.
        executeBindingsOn(emptyConatiner);
    }
}

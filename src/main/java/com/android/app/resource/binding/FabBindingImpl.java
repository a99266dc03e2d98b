/*
 * Binds a layout whose root FrameLayout holds a RippleFab found by id. The root goes into the
 * parent's container field instead of a private field. The binding keeps only a one-bit dirty
 * flag, which invalidateAll sets and executeBindings clears, and it pushes no values into either
 * view.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.app.resource.R;
import com.quadatix.mirror.widget.RippleFab;

public class FabBindingImpl extends FabBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The fab takes slot 1, and slot 0 holds the root.
        sViewsWithIds.put(R.id.fab, 1);
    }

    private long dirtyFlags = -1;
    public FabBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots: the root and the fab.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FabBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is passed as container, so container is the root view itself.
        super(bindingComponent, root, 0
            , (RippleFab) bindings[1]
            , (FrameLayout) bindings[0]
            );
        // Clears the root's layout tag, reached through container because that field is the root.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed; 0x1 is the only bit, and executeBindings resets it to 0.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}

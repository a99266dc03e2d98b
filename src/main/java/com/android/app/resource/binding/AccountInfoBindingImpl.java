/*
 * Concrete binding for the account layout. It locates the root LinearLayoutCompat and four views
 * found by id, hands the four to the parent's fields, and then keeps only a one-bit dirty flag. No
 * values are written into the views. invalidateAll marks the binding dirty and requests a rebind,
 * and executeBindings just clears the flag, so hasPendingBindings is true only between those two
 * calls.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.app.resource.R;

public class AccountInfoBindingImpl extends AccountInfoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array mapBindings returns. Slot 0 is left for the
        // root, so the four views occupy slots 1 to 4, and the constructor casts them out by those
        // indexes.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.account_id, 1);
        sViewsWithIds.put(R.id.vip_valid_time, 2);
        sViewsWithIds.put(R.id.cancellation, 3);
        sViewsWithIds.put(R.id.log_out, 4);
    }

    private final LinearLayoutCompat rootLayout;

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x1; any nonzero
     * value means a rebind is pending.
     */
    private long dirtyFlags = -1;
    public AccountInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Asks for a 5-slot array: the root plus the four views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third argument is zero because no observable is registered for change tracking, so
        // onFieldChange has nothing to act on and returns false.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        // Clears the layout tag on the root once it has been located; setRootTag then attaches
        // this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, discarding any earlier bits; 0x1 is the only bit this
                // class uses.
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
        // Every variable id is reported as set, and the value is dropped because no field holds
        // it.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is written to the views; clearing the flag is what makes hasPendingBindings
            // return false afterwards.
            this.dirtyFlags = 0;
        }
    }
}

/*
 * Shows a LetterCell's letter in a layout whose root is itself the TextView. setCell stores the
 * cell, registers it for change events and marks bit 0x1, while invalidateAll marks bit 0x2.
 * executeBindings clears the bits and, if either was set, writes the letter into the text view.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quadatix.mirror.apps.vo.LetterCell;

public class ItemLetterBindingImpl extends ItemLetterBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No ids are mapped because the only view needed is the root.
        sViewsWithIds = null;
    }

    private final TextView textView;

    private long dirtyFlags = -1;
    public ItemLetterBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot: the root, which is the text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemLetterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable local field, slot 0, which holds the cell.
        super(bindingComponent, root, 1
            );
        // The root cast straight to TextView; the layout must have a TextView as its root or this
        // cast fails.
        this.textView = (TextView) bindings[0];
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 means a full refresh, and the 0x3 mask in executeBindings covers both it and
                // 0x1.
                dirtyFlags = 0x2L;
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
        // Only id 1 is accepted, as the cell; any other id returns false and changes nothing.
        if (1 == variableId) {
            setCell((LetterCell) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCell(LetterCell Cell) {
        // Registered at local field 0, so the cell's change events reach onFieldChange and re-mark
        // bit 0x1.
        updateRegistration(0, Cell);
        this.mCell = Cell;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCell((LetterCell) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCell(LetterCell Cell, int fieldId) {
        // Only the whole-object field id 0 triggers a refresh; property-specific ids return false.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are read and reset together under the lock, so a setter racing with this pass
            // schedules another instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LetterCell cell = mCell;

        String cellLetter = null;

        // Example: after setCell the flags are 0x1, and 0x1 & 0x3 = 1, so the letter is read. A
        // null cell leaves cellLetter null, which is still written to the view.
        if ((dirtyFlags & 0x3L) != 0) {
                if (cell != null) {
                    // read cell.letter
                    cellLetter = cell.getLetter();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.textView, cellLetter);
        }
    }
}

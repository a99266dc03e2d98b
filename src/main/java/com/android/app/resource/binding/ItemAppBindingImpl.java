/*
 * Binds one app row. A MirrorPackage supplies the name for the title and the PackageInfo for the
 * icon, and a click on the subtitle view is routed back to the package together with the row's
 * ItemViewHolder. Setters store a variable, OR a bit into dirtyFlags and request a rebind.
 * executeBindings later snapshots and clears the bits and updates only the views whose bits are
 * set. The item is also registered as an observable at local field 0, so its own change events set
 * the same bit as setItem.
 */
package com.android.app.resource.binding;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.app.resource.generated.callback.ItemClickListener;
import com.quadatix.middleware.adapter.PackageIconAdapter;
import com.quadatix.mirror.vo.MirrorPackage;
import com.zero.support.common.widget.recycler.ItemViewHolder;

public class ItemAppBindingImpl extends ItemAppBinding implements ItemClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final ConstraintLayout rootLayout;
    /**
     * A single listener instance created with id 1; that id comes back as callbackId in
     * onCallbackClick, which does not use it. It must exist before the first executeBindings,
     * which attaches it on the full-invalidate pass.
     */
    private final View.OnClickListener mCallback1;

    /**
     * Bit 0x1 marks the item as changed, 0x2 the view model, and 0x4 a full invalidate. The value
     * -1 sets every bit until the constructor's invalidateAll assigns 0x4.
     */
    private long dirtyFlags = -1;
    public ItemAppBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemAppBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields: slot 0, used for the item.
        super(bindingComponent, root, 1
            , (AppCompatImageView) bindings[1]
            , (AppCompatTextView) bindings[2]
            , (AppCompatTextView) bindings[3]
            );
        // Each view's layout tag is cleared after lookup, and the root is then attached to this
        // binding by setRootTag.
        this.icon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ItemClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x4 is set, but both masks in executeBindings include it, so a full
                // invalidate refreshes the icon, the title and the click listener.
                dirtyFlags = 0x4L;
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
        // Id 3 routes to the view model and id 1 to the item; any other id returns false so the
        // caller learns this binding has no such variable.
        if (3 == variableId) {
            setViewModel((ItemViewHolder) variable);
        }
        else if (1 == variableId) {
            setItem((MirrorPackage) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(ItemViewHolder ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // No mask in executeBindings tests bit 0x2, so a new view model alone redraws nothing.
            // onCallbackClick reads mViewModel at click time and picks it up directly.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setItem(MirrorPackage Item) {
        // Registers this item at local field 0, so later change events on it arrive through
        // onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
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
                return onChangeItem((MirrorPackage) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(MirrorPackage Item, int fieldId) {
        // Field id 0 stands for a change of the whole object and marks the item dirty. Other field
        // ids return false and leave no pending work.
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
        // Copies and clears the bits under the lock, so a setter running during the rebind sets
        // fresh bits for the next pass rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ItemViewHolder viewModel = mViewModel;
        MirrorPackage item = mItem;

        String itemAppName = null;
        PackageInfo itemPackageInfo = null;

        // Mask 0x5 means item changed or full invalidate. For example, a setItem after the first
        // bind leaves 0x1; since 0x1 & 0x5 = 1, the name and icon are read and applied while the
        // listener step is skipped.
        if ((dirtyFlags & 0x5L) != 0) {
                // With a null item, name and info stay null, and those nulls are still passed to
                // the adapters below.
                if (item != null) {
                    // read item.appName
                    itemAppName = item.getName();
                    // read item.packageInfo
                    itemPackageInfo = item.getInfo();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            PackageIconAdapter.setIcon(this.icon, itemPackageInfo, (Drawable) null, (Drawable) null);
            TextViewBindingAdapter.setText(this.titleView, itemAppName);
        }
        // The listener is attached only on a full invalidate, since the same instance serves
        // whatever item is current.
        if ((dirtyFlags & 0x4L) != 0) {
            this.subtitleView.setOnClickListener(mCallback1);
        }
    }

    /**
     * With no item set, the click does nothing; the view model may be null and is passed on as is.
     */
    @Override
    public final void onCallbackClick(int callbackId, View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        ItemViewHolder viewModel = mViewModel;
        // item
        MirrorPackage item = mItem;
        // item != null
        boolean itemJavaLangObjectNull = (item) != (null);

        if (itemJavaLangObjectNull) {
            item.onItemClick(callbackArg_0, viewModel);
        }
    }
}

/*
 * Shows a ProfileInfo as an avatar image and a name, both given as resource ids. setProfile stores
 * the profile, registers it as an observable at local field 0 and sets bit 0x1, while
 * invalidateAll sets bit 0x2. executeBindings snapshots and clears the bits and, when either is
 * set, reads the two ids and passes them to PackageIconAdapter for the image and text views.
 */
package com.android.app.resource.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadatix.middleware.adapter.PackageIconAdapter;
import com.quadatix.mirror.personal.model.ProfileInfo;

public class ItemProfileBindingImpl extends ItemProfileBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }

    private final FrameLayout rootLayout;

    private long dirtyFlags = -1;
    public ItemProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots, found without an id map: the root FrameLayout at 0, the avatar at 1 and the
        // name at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable local field, slot 0, for the profile.
        super(bindingComponent, root, 1
            , (AppCompatImageView) bindings[1]
            , (AppCompatTextView) bindings[2]
            );
        this.avatar.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit, inside the 0x3 mask used by executeBindings.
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
        // Id 1 is the profile; every other id is refused with false.
        if (1 == variableId) {
            setProfile((ProfileInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProfile(ProfileInfo Profile) {
        // After this call, change events from the profile come back through onFieldChange at local
        // field 0.
        updateRegistration(0, Profile);
        this.mProfile = Profile;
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
                return onChangeProfile((ProfileInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProfile(ProfileInfo Profile, int fieldId) {
        // Only field id 0, the whole object, marks bit 0x1; other ids return false.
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
        // Bits are taken and reset in one locked step, so a setter racing with the rebind
        // schedules a fresh pass instead of being cleared unseen.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProfileInfo profile = mProfile;

        // Both default to 0, so a null profile passes resource id 0 to both adapter calls.
        int profileTitleRes = 0;
        int profileIconRes = 0;

        if ((dirtyFlags & 0x3L) != 0) {
                if (profile != null) {
                    profileTitleRes = profile.getTitleRes();
                    profileIconRes = profile.getIconRes();
                }
        }
        // Example: a setProfile after the first bind leaves flags at 0x1; since 0x1 & 0x3 is
        // nonzero, the avatar and the name are reapplied together.
        if ((dirtyFlags & 0x3L) != 0) {
            PackageIconAdapter.setImageRes(this.avatar, profileIconRes);
            PackageIconAdapter.setTextRes(this.nameView, profileTitleRes);
        }
    }
}

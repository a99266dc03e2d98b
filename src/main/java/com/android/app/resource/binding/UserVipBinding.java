/*
 * Binds a payment screen to a VipViewModel, where nine observable properties drive text, selection
 * and visibility on nine views. Each observable, and the view model itself, owns one local field
 * slot (0 to 9) and one dirty bit, while bit 0x400 forces a full rebind. Change callbacks only set
 * bits. executeBindings later re-reads each property whose own bit, the view-model bit 0x80 or
 * 0x400 is set, re-registers its listener and writes the matching view. Setting a new view model
 * therefore refreshes every bound view.
 */
package com.android.app.resource.binding;

import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.resource.R;
import com.quadatix.mirror.personal.pay.VipViewModel;

public class UserVipBinding extends PayBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with ids but no bound expressions, mapped to binding slots 10 to 20 so the constructor
     * can pass them to the superclass; tagged views take slots 0 to 9.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.scrollView, 10);
        sViewsWithIds.put(R.id.user_icon, 11);
        sViewsWithIds.put(R.id.user_name, 12);
        sViewsWithIds.put(R.id.user_info, 13);
        sViewsWithIds.put(R.id.group_user_info, 14);
        sViewsWithIds.put(R.id.vipContainer, 15);
        sViewsWithIds.put(R.id.vipRightsRecycler, 16);
        sViewsWithIds.put(R.id.vip_order_recyclerView, 17);
        sViewsWithIds.put(R.id.check_ali, 18);
        sViewsWithIds.put(R.id.tv_protocol, 19);
        sViewsWithIds.put(R.id.guide_triangle_view, 20);
    }
    
    
    
    private final RelativeLayout containerLayout;
    private final RelativeLayout vipLayout;
    /**
     * Bits 0x1 to 0x200 follow local field slots 0 to 9 (0x80 is the view model) and 0x400 is a
     * full rebind; -1 marks everything dirty before the first pass.
     */
    private long dirtyFlags = -1;
    
    
    
    public UserVipBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view,
                mapBindings(bindingComponent, view, 21, sIncludes, sViewsWithIds));
    }

    /**
     * The 21 mapped views go to the superclass constructor and 10 is the number of observed slots;
     * only tagged views get setTag(null), removing their binding tags once captured.
     */
    private UserVipBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 10,
                (LinearLayout) bindings[5],
                (ImageView) bindings[18],
                (ImageView) bindings[6],
                (TextView) bindings[3],
                (TextView) bindings[4],
                (TextView) bindings[2],
                (View) bindings[14],
                (TextView) bindings[9],
                (View) bindings[20],
                (RelativeLayout) bindings[1],
                (TextView) bindings[7],
                (ScrollView) bindings[10],
                (TextView) bindings[19],
                (ImageView) bindings[11],
                (TextView) bindings[13],
                (TextView) bindings[12],
                (LinearLayoutCompat) bindings[15],
                (RecyclerView) bindings[17],
                (RecyclerView) bindings[16]
        );
        payLayout.setTag(null);
        logoImage.setTag(null);
        titleText.setTag(null);
        tipsText.setTag(null);
        descText.setTag(null);
        nameText.setTag(null);
        containerLayout = (RelativeLayout) bindings[0];
        containerLayout.setTag(null);
        vipLayout = (RelativeLayout) bindings[8];
        vipLayout.setTag(null);
        headerLayout.setTag(null);
        priceText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1024 is 0x400, a bit every mask in executeBindings includes, so this one bit is
            // enough for a full pass.
            dirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 6 is the only variable; any other id returns false.
        if (6 == variableId) {
            setViewModel((com.quadatix.mirror.personal.pay.VipViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.quadatix.mirror.personal.pay.VipViewModel viewModel) {
        // Registering the view model as slot 7 means its own notification with field id 0 reaches
        // onChangePayInfo and sets the same 0x80 bit as this setter, re-reading every property.
        updateRegistration(7, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x80;
        }
        notifyPropertyChanged(6);
        // notifyPropertyChanged(6) tells listeners on this binding that the viewModel variable
        // changed; requestRebind schedules the pass that consumes 0x80.
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 7 comes from setViewModel, the rest
        // from executeBindings, and each slot is registered with only one type, so the casts hold.
        switch (localFieldId) {
        case 0 :
            return onChangeVipLevel((ObservableInt) object, fieldId);
        case 1 :
            return onChangeVipVisible((ObservableBoolean) object, fieldId);
        case 2 :
            return onChangeVipSelected((ObservableBoolean) object, fieldId);
        case 3 :
            return onChangeVipExpired((ObservableBoolean) object, fieldId);
        case 4 :
            return onChangeUserInfo((androidx.databinding.ObservableField<SpannableString>) object, fieldId);
        case 5 :
            return onChangeUserName((androidx.databinding.ObservableField<String>) object, fieldId);
        case 6 :
            return onChangeUserIcon((androidx.databinding.ObservableField<String>) object, fieldId);
        case 7 :
            return onChangePayInfo((com.quadatix.mirror.personal.pay.VipViewModel) object, fieldId);
        case 8 :
            return onChangeVipTitle((androidx.databinding.ObservableField<String>) object, fieldId);
        case 9 :
            return onChangeVipPrice((androidx.databinding.ObservableField<SpannableString>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVipLevel(ObservableInt ViewModelVipLevel, int fieldId) {
        // Field id 0 is what the observable reports for a value change; any other id is ignored
        // and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVipVisible(ObservableBoolean ViewModelVipVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVipSelected(ObservableBoolean ViewModelVipSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVipExpired(ObservableBoolean ViewModelVipExpired, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserInfo(androidx.databinding.ObservableField<SpannableString> ViewModelUserInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserName(androidx.databinding.ObservableField<String> ViewModelUserName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x20;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUserIcon(androidx.databinding.ObservableField<String> ViewModelUserIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x40;
            }
            return true;
        }
        return false;
    }
    /**
     * Only field id 0 from the view model counts; changes to its individual observables arrive
     * through their own slots instead.
     */
    private boolean onChangePayInfo(com.quadatix.mirror.personal.pay.VipViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x80;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVipTitle(androidx.databinding.ObservableField<String> ViewModelVipTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x100;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVipPrice(androidx.databinding.ObservableField<SpannableString> ViewModelVipPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x200;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock so changes made during the pass set bits for the
            // next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local so every block in this pass sees the same view model even if
        // setViewModel runs meanwhile.
        com.quadatix.mirror.personal.pay.VipViewModel viewModel = this.mViewModel;
        int viewModelVipLevelGet = 0;
        boolean viewModelVipLevelEqualsOne = false;
        boolean viewModelVipVisibleGet = false;
        int viewModelVipVisibleVisibility = 0;
        boolean viewModelVipSelected = false;
        boolean viewModelVipExpiredGet = false;
        int viewModelVipExpiredVisibility = 0;
        android.text.SpannableString viewModelUserInfoGet = null;
        java.lang.String viewModelUserNameGet = null;
        java.lang.String viewModelUserIconGet = null;
        java.lang.String viewModelVipTitleGet = null;
        android.text.SpannableString viewModelVipPriceGet = null;
        androidx.databinding.ObservableInt viewModelVipLevel = null;
        androidx.databinding.ObservableBoolean viewModelVipVisible = null;
        androidx.databinding.ObservableBoolean viewModelVipSelected1 = null;
        androidx.databinding.ObservableBoolean viewModelVipExpired1 = null;
        androidx.databinding.ObservableField<android.text.SpannableString> viewModelUserInfo = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelUserName = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelUserIcon = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelVipTitle = null;
        androidx.databinding.ObservableField<android.text.SpannableString> viewModelVipPrice = null;

        // 0x7ff covers every bit from 0x1 through 0x400.
        if ((dirtyFlags & 0x7ffL) != 0) {

            // Each block follows one pattern: run when its own bit, 0x80 or 0x400 is set (here
            // 0x481 = 0x400 | 0x80 | 0x1), fetch the observable, move the slot's listener to it
            // with updateRegistration, then read its value. A null view model or observable leaves
            // the defaults of 0, false or null. Re-registering matters because a new view model
            // brings new observable objects, and the old ones must stop triggering this binding.
            if ((dirtyFlags & 0x481L) != 0) {

                if (viewModel != null) {
                    viewModelVipLevel = viewModel.getSelectedTab();
                }
                updateRegistration(0, viewModelVipLevel);

                if (viewModelVipLevel != null) {
                    viewModelVipLevelGet = viewModelVipLevel.get();
                }

                // payLayout is selected only when the selected tab is 1; tab 0, or a null view
                // model that leaves the default 0, gives false.
                viewModelVipLevelEqualsOne = (viewModelVipLevelGet) == (1);
            }
            if ((dirtyFlags & 0x482L) != 0) {

                if (viewModel != null) {
                    viewModelVipVisible = viewModel.getDiscountVisible();
                }
                updateRegistration(1, viewModelVipVisible);

                if (viewModelVipVisible != null) {
                    viewModelVipVisibleGet = viewModelVipVisible.get();
                }

                if((dirtyFlags & 0x482L) != 0) {
                    if(viewModelVipVisibleGet) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

                // true maps to VISIBLE and false, including the null default, to GONE, so the
                // hidden view takes no space.
                viewModelVipVisibleVisibility = ((viewModelVipVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x484L) != 0) {

                if (viewModel != null) {
                    viewModelVipSelected1 = viewModel.getLoading();
                }
                updateRegistration(2, viewModelVipSelected1);

                if (viewModelVipSelected1 != null) {
                    viewModelVipSelected = viewModelVipSelected1.get();
                }
            }
            if ((dirtyFlags & 0x488L) != 0) {

                if (viewModel != null) {
                    viewModelVipExpired1 = viewModel.getSaveHintVisible();
                }
                updateRegistration(3, viewModelVipExpired1);

                if (viewModelVipExpired1 != null) {
                    viewModelVipExpiredGet = viewModelVipExpired1.get();
                }

                if((dirtyFlags & 0x488L) != 0) {
                    if(viewModelVipExpiredGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }

                viewModelVipExpiredVisibility = ((viewModelVipExpiredGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x490L) != 0) {

                if (viewModel != null) {
                    viewModelUserInfo = viewModel.getDiscountText();
                }
                updateRegistration(4, viewModelUserInfo);

                if (viewModelUserInfo != null) {
                    viewModelUserInfoGet = viewModelUserInfo.get();
                }
            }
            // 0x4a0 = 0x400 | 0x80 | 0x20; a discountHint change alone (flags 0x20) runs only this
            // block, and only tipsText is written below.
            if ((dirtyFlags & 0x4a0L) != 0) {

                if (viewModel != null) {
                    viewModelUserName = viewModel.getDiscountHint();
                }
                updateRegistration(5, viewModelUserName);

                if (viewModelUserName != null) {
                    viewModelUserNameGet = viewModelUserName.get();
                }
            }
            if ((dirtyFlags & 0x4c0L) != 0) {

                if (viewModel != null) {
                    viewModelUserIcon = viewModel.getDiscountIcon();
                }
                updateRegistration(6, viewModelUserIcon);

                if (viewModelUserIcon != null) {
                    viewModelUserIconGet = viewModelUserIcon.get();
                }
            }
            if ((dirtyFlags & 0x580L) != 0) {

                if (viewModel != null) {
                    viewModelVipTitle = viewModel.getRemainingTimeText();
                }
                updateRegistration(8, viewModelVipTitle);

                if (viewModelVipTitle != null) {
                    viewModelVipTitleGet = viewModelVipTitle.get();
                }
            }
            if ((dirtyFlags & 0x680L) != 0) {

                if (viewModel != null) {
                    viewModelVipPrice = viewModel.getPriceText();
                }
                updateRegistration(9, viewModelVipPrice);

                if (viewModelVipPrice != null) {
                    viewModelVipPriceGet = viewModelVipPrice.get();
                }
            }
        }

        // Write masks match the read masks, so a view is touched only when its value was
        // recomputed in this pass; views whose bits are clear keep what they already show.
        if ((dirtyFlags & 0x481L) != 0) {
                this.payLayout.setSelected(viewModelVipLevelEqualsOne);
        }
        if ((dirtyFlags & 0x484L) != 0) {
                // logoImage's selected state follows the loading flag, and is false when the view
                // model or observable is null.
                this.logoImage.setSelected(viewModelVipSelected);
        }
        if ((dirtyFlags & 0x490L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelUserInfoGet);
        }
        if ((dirtyFlags & 0x4a0L) != 0) {
                this.tipsText.setText(viewModelUserNameGet);
        }
        if ((dirtyFlags & 0x580L) != 0) {
                // descText shows remainingTimeText; its mask 0x580 uses bit 0x100 for slot 8.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descText, viewModelVipTitleGet);
        }
        if ((dirtyFlags & 0x4c0L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, viewModelUserIconGet);
        }
        if ((dirtyFlags & 0x482L) != 0) {
                // vipLayout follows discountVisible, and headerLayout below follows
                // saveHintVisible.
                this.vipLayout.setVisibility(viewModelVipVisibleVisibility);
        }
        if ((dirtyFlags & 0x488L) != 0) {
                this.headerLayout.setVisibility(viewModelVipExpiredVisibility);
        }
        // The 0x680 mask refreshes priceText on its own slot 9, a new view model, or a full
        // rebind.
        if ((dirtyFlags & 0x680L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, viewModelVipPriceGet);
        }
    }

}

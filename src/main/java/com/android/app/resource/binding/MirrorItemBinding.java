/*
 * Binds one MirrorViewModel to a row with an icon, a title, a subtitle and three action texts.
 * Setting the item, or a change notified on it, sets bit 1 of mDirtyFlags and requests a rebind;
 * bit 2 marks a full invalidation. executeBindings then pulls the package info, label and version
 * text from the model and draws the icon through PackageIconAdapter. It also attaches three lazily
 * created, reusable click listeners that forward to the model's uninstall, launch and repair
 * handlers. With a null item, every text, the icon's package info and every listener are set to
 * null.
 */
package com.android.app.resource.binding;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quadatix.middleware.adapter.PackageIconAdapter;
import com.quadatix.mirror.MirrorViewModel;

public class MirrorItemBinding extends MirrorBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private ItemFirstClickListener mFirstListener;
    private ItemSecondClickListener mSecondListener;
    private ItemThirdClickListener mThirdListener;
    /**
     * Starts with every bit set, so hasPendingBindings is true until the first pass.
     */
    private long mDirtyFlags = -1L;

    private final LinearLayoutCompat rootLayout;
    private final AppCompatImageView icon;
    private final AppCompatTextView titleText;
    private final AppCompatTextView subtitleText;
    private final AppCompatTextView firstAction;
    private final AppCompatTextView secondAction;
    private final AppCompatTextView thirdAction;

    public MirrorItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // Seven slots with no includes or id lookups: 0 root layout, 1 icon, 2 title, 3 subtitle,
        // 4 to 6 the three action texts.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    private MirrorItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {

        // One observer slot, used for the item.
        super(bindingComponent, view, 1);

        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        this.icon = (AppCompatImageView) bindings[1];
        this.icon.setTag(null);
        this.titleText = (AppCompatTextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (AppCompatTextView) bindings[3];
        this.subtitleText.setTag(null);
        this.firstAction = (AppCompatTextView) bindings[4];
        this.firstAction.setTag(null);
        this.secondAction = (AppCompatTextView) bindings[5];
        this.secondAction.setTag(null);
        this.thirdAction = (AppCompatTextView) bindings[6];
        this.thirdAction.setTag(null);

        setRootTag(view);
        // Forces a first pass, so the views are filled or cleared even if no item is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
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
        // Only variable id 6 is handled; others return false.
        if (6 == variableId) {
            setItem((MirrorViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable MirrorViewModel Item) {
        // Registers the item in slot 0, so its notifications arrive in onMirrorChanged.
        updateRegistration(0, Item);
        this.item = Item;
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
                return onMirrorChanged((MirrorViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onMirrorChanged(MirrorViewModel Item, int fieldId) {
        // Only field id 0 marks the item dirty; other ids return false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        ItemFirstClickListener javaLangObjectNullItemLambdaImplement = null;
        ItemSecondClickListener javaLangObjectNullItemLambdaImplement_1 = null;
        PackageInfo mirrorPackageInfo = null;

        ItemThirdClickListener javaLangObjectNullItemLambdaImplement_2 = null;
        String javaLangStringMirrorAppLabelMirrorPackageName = null;
        String mirrorVersionText = null;
        MirrorViewModel Item = this.item;
        // Mask 3 means the item changed or everything was invalidated; both lead to a full
        // re-read, because the row depends on the item alone.
        if ((dirtyFlags & 3) != 0) {
            if (Item != null) {
                // Each listener is created once and rebound to the current item on later passes
                // instead of being allocated again.
                ItemFirstClickListener javaLangObjectNullItemLambdaImplementEmpty = mFirstListener;
                if (javaLangObjectNullItemLambdaImplementEmpty == null) {
                    javaLangObjectNullItemLambdaImplementEmpty = new ItemFirstClickListener();
                    mFirstListener = javaLangObjectNullItemLambdaImplementEmpty;
                }
                javaLangObjectNullItemLambdaImplement = javaLangObjectNullItemLambdaImplementEmpty.bind(Item);
                ItemSecondClickListener javaLangObjectNullItemLambdaImplementEmpty_1 = mSecondListener;
                if (javaLangObjectNullItemLambdaImplementEmpty_1 == null) {
                    javaLangObjectNullItemLambdaImplementEmpty_1 = new ItemSecondClickListener();
                    mSecondListener = javaLangObjectNullItemLambdaImplementEmpty_1;
                }
                javaLangObjectNullItemLambdaImplement_1 = javaLangObjectNullItemLambdaImplementEmpty_1.bind(Item);

                mirrorPackageInfo = Item.getPackageInfo();
                ItemThirdClickListener javaLangObjectNullItemLambdaImplementEmpty_2 = mThirdListener;
                if (javaLangObjectNullItemLambdaImplementEmpty_2 == null) {
                    javaLangObjectNullItemLambdaImplementEmpty_2 = new ItemThirdClickListener();
                    mThirdListener = javaLangObjectNullItemLambdaImplementEmpty_2;
                }
                javaLangObjectNullItemLambdaImplement_2 = javaLangObjectNullItemLambdaImplementEmpty_2.bind(Item);

                javaLangStringMirrorAppLabelMirrorPackageName = Item.getAppLabel();
                mirrorVersionText = Item.getVersionText();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // Passes null for both extra drawables, so PackageIconAdapter decides what appears
            // when the package info is null.
            PackageIconAdapter.setIcon(this.icon, mirrorPackageInfo, (Drawable) null, (Drawable) null);
            TextViewBindingAdapter.setText(this.titleText, javaLangStringMirrorAppLabelMirrorPackageName);
            TextViewBindingAdapter.setText(this.subtitleText, mirrorVersionText);

            // Listener names do not follow view order: firstAction gets the third listener
            // (repair), secondAction the first (uninstall) and thirdAction the second (launch).
            // Reordering these lines changes which text runs which handler.
            this.firstAction.setOnClickListener(javaLangObjectNullItemLambdaImplement_2);
            this.secondAction.setOnClickListener(javaLangObjectNullItemLambdaImplement);
            this.thirdAction.setOnClickListener(javaLangObjectNullItemLambdaImplement_1);
        }
    }

    /**
     * Forwards clicks to the item's onUninstallClick.
     */
    public static class ItemFirstClickListener implements View.OnClickListener {

        private MirrorViewModel Item;

        @Nullable
        public ItemFirstClickListener bind(@Nullable MirrorViewModel value) {
            this.Item = value;
            // A null item yields a null listener, which clears the view's click handler.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            Item.onUninstallClick(arg0);
        }
    }
    /**
     * Forwards clicks to the item's onLaunchClick; bind returns null for a null item.
     */
    public static class ItemSecondClickListener implements View.OnClickListener {

        private MirrorViewModel Item;

        @Nullable
        public ItemSecondClickListener bind(@Nullable MirrorViewModel value) {
            this.Item = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            Item.onLaunchClick(arg0);
        }
    }
    /**
     * Forwards clicks to the item's onRepairClick; bind returns null for a null item.
     */
    public static class ItemThirdClickListener implements View.OnClickListener {

        private MirrorViewModel Item;

        @Nullable
        public ItemThirdClickListener bind(@Nullable MirrorViewModel value) {
            this.Item = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            Item.onRepairClick(arg0);
        }
    }
}

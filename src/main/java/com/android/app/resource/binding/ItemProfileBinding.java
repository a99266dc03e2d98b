/*
 * Declares a profile-row binding with an avatar image, a name text view and a bindable ProfileInfo
 * in mProfile. The constructor stores the two views once, and a subclass sets the profile and
 * turns its resource ids into the avatar image and name text.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.personal.model.ProfileInfo;

public abstract class ItemProfileBinding extends ViewDataBinding {
    public final AppCompatImageView avatar;
    public final AppCompatTextView nameView;
    @Bindable
    protected ProfileInfo mProfile;

    protected ItemProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView avatar, AppCompatTextView nameView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.nameView = nameView;
    }
}

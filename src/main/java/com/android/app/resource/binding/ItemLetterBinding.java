/*
 * Base binding for a row whose only input is a bindable LetterCell stored in mCell. It exposes no
 * view fields, leaving the subclass to reach its text view itself.
 */
package com.android.app.resource.binding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quadatix.mirror.apps.vo.LetterCell;

public abstract class ItemLetterBinding extends ViewDataBinding {
    @Bindable
    protected LetterCell mCell;

    protected ItemLetterBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}

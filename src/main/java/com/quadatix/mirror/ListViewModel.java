package com.quadatix.mirror;

import android.view.View;

import androidx.databinding.Bindable;

import com.zero.support.common.component.BaseViewModel;

/**
 * The model of a list screen with a floating "add" button: the list shows once loaded, a progress
 * bar while loading and the empty view when loaded with nothing; subclasses load and handle the
 * button.
 */
public abstract class ListViewModel extends BaseViewModel {

    /** Binding-variable ids (the app's BR) of the states, as the list bindings read them. */
    static final int BR_EMPTY = 2;
    static final int BR_PREPARED = 4;
    static final int BR_PROGRESS = 5;

    private boolean loading;
    private boolean loaded;
    private boolean empty;

    @Bindable
    public boolean isLoading() {
        return loading;
    }

    @Bindable
    public boolean isLoaded() {
        return loaded;
    }

    @Bindable
    public boolean isEmpty() {
        return empty;
    }

    /** Loading starts: the list and the empty view give way to the progress bar. */
    protected void setLoading() {
        loading = true;
        loaded = false;
        empty = false;
        notifyChange();
    }

    /** Loading is done with {@code count} items. */
    protected void setLoaded(int count) {
        loading = false;
        loaded = true;
        empty = count == 0;
        notifyPropertyChanged(BR_PROGRESS);
        notifyPropertyChanged(BR_PREPARED);
        notifyPropertyChanged(BR_EMPTY);
    }

    /** The floating button was tapped. */
    public abstract void onFabClick(View view);
}

package com.quadatix.mirror.apps;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

/**
 * The model of the app list screen: whether the list of apps is still loading.
 */
public class AppViewModel extends BaseObservable {

    private final ObservableBoolean loading = new ObservableBoolean(true);

    /** True while the apps are read; the screen shows a progress bar instead of the list. */
    public ObservableBoolean getLoading() {
        return loading;
    }
}

package com.zero.support.common.component;

import android.app.Activity;

/**
 * A screen model with created / attached / detached steps: onViewModelCreated once when it is
 * made, onAttach when it is bound to its activity, onDetach when the activity is gone.
 */
public class CommonViewModel extends BaseViewModel {

    protected void onViewModelCreated() {
    }

    protected void onAttach(Activity activity) {
    }

    @Override
    protected void onInit() {
        super.onInit();
        onViewModelCreated();
    }

    @Override
    protected void bindActivity(Activity activity) {
        super.bindActivity(activity);
        onAttach(activity);
    }
}

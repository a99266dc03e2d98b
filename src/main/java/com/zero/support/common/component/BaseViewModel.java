package com.zero.support.common.component;

import android.app.Activity;

import androidx.databinding.BaseObservable;

/**
 * The model of a {@link CommonActivity}'s screen, which its layout binds to: it is made by the
 * activity ({@link CommonActivity#getViewModel}), initialised once, bound to the activity, and
 * shows dialogs and starts activities for results through it.
 */
public class BaseViewModel extends BaseObservable {

    private CommonActivity activity;

    /** Runs once, before the model is first bound to its activity. */
    protected void onInit() {
    }

    /** The model is now the one of {@code activity}. */
    protected void bindActivity(Activity activity) {
    }

    /** The activity is gone. */
    protected void onDetach() {
    }

    public CommonActivity getActivity() {
        return activity;
    }

    /** The activity, as the context to start screens and read resources with. */
    public CommonActivity getActivityContext() {
        return activity;
    }

    /** Shows {@code model}'s dialog over the activity; listen on its clickEvent. */
    public DialogModel showDialog(DialogModel model) {
        return activity.showDialog(model);
    }

    /** Starts the request's activity for a result; listen on its resultEvent. */
    public ActivityRequest startActivityRequest(ActivityRequest request) {
        return activity.startActivityRequest(request);
    }

    void attach(CommonActivity owner) {
        activity = owner;
        onInit();
        bindActivity(owner);
    }

    void detach() {
        onDetach();
        activity = null;
    }
}

package com.zero.support.common.component;

import android.app.Dialog;
import android.content.Context;

/**
 * Makes the dialog of a {@link DialogModel} over an activity; the model reads its context
 * through it ({@link DialogModel#getHost()}).
 */
public abstract class DialogPresenter {

    private final CommonActivity activity;

    public DialogPresenter(CommonActivity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public CommonActivity getActivity() {
        return activity;
    }

    /** The dialog showing {@code model}; its buttons report to {@link DialogModel#onClick}. */
    public abstract Dialog createDialog(DialogModel model);
}

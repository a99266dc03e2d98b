package com.zero.support.common.component;

import android.app.Dialog;
import android.view.View;

import com.zero.support.work.EventStream;

/**
 * A dialog shown by a {@link CommonActivity}: a subclass makes its Dialog (onCreateDialog, or a
 * {@link DialogPresenter} from createPresenter), and the button taps arrive on
 * {@link #clickEvent()}.
 */
public class DialogModel {

    private final String name;
    private final EventStream<DialogResult> clickEvent = new EventStream<>();
    private DialogPresenter presenter;
    private Dialog dialog;

    public DialogModel() {
        this(null);
    }

    public DialogModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The presenter that makes this model's dialog; none by default. */
    public DialogPresenter createPresenter(CommonActivity activity) {
        return null;
    }

    /** The dialog to show over {@code activity}; by default the presenter's. */
    protected Dialog onCreateDialog(CommonActivity activity) {
        presenter = createPresenter(activity);
        if (presenter == null) {
            throw new IllegalStateException("no dialog for " + getClass().getName());
        }
        return presenter.createDialog(this);
    }

    /** The presenter showing this model. */
    public DialogPresenter getHost() {
        return presenter;
    }

    /** A button was tapped; which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public void onClick(View view, int which) {
        clickEvent.post(new DialogResult(this, which));
    }

    public EventStream<DialogResult> clickEvent() {
        return clickEvent;
    }

    public Dialog getDialog() {
        return dialog;
    }

    void show(CommonActivity activity) {
        dismiss();
        dialog = onCreateDialog(activity);
        dialog.show();
    }

    public void dismiss() {
        Dialog shown = dialog;
        dialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }
}

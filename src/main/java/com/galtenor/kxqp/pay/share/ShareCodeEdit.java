package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The share-code field: editable while a code is being typed, read-only once one was taken in.
 */
public class ShareCodeEdit extends EditText {

    public ShareCodeEdit(Context context) {
        super(context);
    }

    public ShareCodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareCodeEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lets the user type into the field when {@code editable}; otherwise it only shows its text. */
    public void setTouchMode(boolean editable) {
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
        setLongClickable(editable);
        if (!editable) {
            clearFocus();
        }
    }
}

package com.quadatix.mirror.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The floating round "add" button of the mirror screens; a tap ripples (the platform's
 * borderless selectable background).
 */
public class RippleFab extends ImageButton {

    public RippleFab(Context context) {
        this(context, null);
    }

    public RippleFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.content.res.TypedArray a = context.obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackgroundBorderless});
        setBackground(a.getDrawable(0));
        a.recycle();
    }
}

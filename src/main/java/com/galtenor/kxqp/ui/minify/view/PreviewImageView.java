package com.galtenor.kxqp.ui.minify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galtenor.kxqp.swipe.StyleConfig;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An image of the theme preview. Its image level is the theme style in use, so a level-list
 * drawable shows that style's picture; {@link #updatePreview(Context)} moves every preview on
 * screen to the style just picked.
 */
public class PreviewImageView extends ImageView {

    private static final Set<PreviewImageView> ATTACHED =
            Collections.newSetFromMap(new WeakHashMap<PreviewImageView, Boolean>());

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ATTACHED.add(this);
        setImageLevel(StyleConfig.getStyle(getContext()));
    }

    @Override
    protected void onDetachedFromWindow() {
        ATTACHED.remove(this);
        super.onDetachedFromWindow();
    }

    /** Shows the style now stored on every preview on screen. */
    public static void updatePreview(Context context) {
        int style = StyleConfig.getStyle(context);
        for (PreviewImageView view : ATTACHED.toArray(new PreviewImageView[0])) {
            view.setImageLevel(style);
        }
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Loads app icons with Glide.
 */
public class GlideUtil {

    private GlideUtil() {
    }

    /** Loads the app's icon (its icon path: a file or a URL), cropped round, as the view's background. */
    public static void setUseAppIconAsRoundBackground(Context context, GaltenorAppInfo info, ImageView view) {
        Glide.with(context).load(info.getIconPath()).circleCrop()
                .into(new CustomViewTarget<ImageView, Drawable>(view) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        view.setBackground(errorDrawable);
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                        view.setBackground(placeholder);
                    }
                });
    }
}

package com.quadatix.middleware.adapter;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Binding adapters of the mirror layouts: a package's icon (through Glide, see GlideAppModule),
 * and images and texts given as resource ids.
 */
public class PackageIconAdapter {

    private PackageIconAdapter() {
    }

    /** Shows {@code info}'s icon; placeholder while it loads (or when there is no package), error if it fails. */
    public static void setIcon(ImageView view, PackageInfo info, Drawable placeholder, Drawable error) {
        if (info == null) {
            Glide.with(view.getContext().getApplicationContext()).clear(view);
            view.setImageDrawable(placeholder);
            return;
        }
        Glide.with(view.getContext().getApplicationContext())
                .load(info)
                .placeholder(placeholder)
                .error(error)
                .into(view);
    }

    /** Shows drawable {@code resId}; 0 clears the image. */
    public static void setImageRes(ImageView view, int resId) {
        if (resId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(resId);
        }
    }

    /** Shows string {@code resId}; 0 clears the text. */
    public static void setTextRes(TextView view, int resId) {
        if (resId == 0) {
            view.setText(null);
        } else {
            view.setText(resId);
        }
    }
}

package com.quadatix.middleware.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.i;
import com.quadatix.middleware.glide.component.DrawableEncoder;
import com.quadatix.middleware.glide.component.PackageInfoDrawableLoaderFactory;

/**
 * Registers app-wide components with Glide during its registry setup.
 */
public class GlideAppModule extends com.bumptech.glide.c.a_2 {
    @Override
    public void a(Context context, c_2 glide, i registry) {
        super.a(context, glide, registry);
        // Lets a PackageInfo be passed as the model and decoded into a Drawable.
        registry.b(PackageInfo.class,
                Drawable.class, new PackageInfoDrawableLoaderFactory());
        // Encoder for writing Drawable results; without it Drawables have no registered encoder
        // here.
        registry.a(Drawable.class, new DrawableEncoder());
    }
}

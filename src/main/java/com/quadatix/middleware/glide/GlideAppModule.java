/*
 * Custom Glide setup that adds a loader turning a PackageInfo model into a Drawable and an encoder
 * for Drawable data. Because both are appended, Glide tries its built-in components for those
 * types first.
 */
package com.quadatix.middleware.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.quadatix.middleware.glide.component.DrawableEncoder;
import com.quadatix.middleware.glide.component.PackageInfoDrawableLoaderFactory;

@GlideModule
public class GlideAppModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        registry.append(PackageInfo.class,
                Drawable.class, new PackageInfoDrawableLoaderFactory());
        registry.append(Drawable.class, new DrawableEncoder());
    }
}

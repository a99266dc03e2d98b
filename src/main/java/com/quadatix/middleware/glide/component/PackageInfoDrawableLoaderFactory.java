package com.quadatix.middleware.glide.component;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.zero.support.common.AppGlobals;

/**
 * Lets Glide load the icon of a package from its PackageInfo (keyed by package, version and
 * update time, so a new version gets its new icon).
 */
public class PackageInfoDrawableLoaderFactory implements ModelLoaderFactory<PackageInfo, Drawable> {

    @Override
    public ModelLoader<PackageInfo, Drawable> build(MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<PackageInfo, Drawable>() {
            @Override
            public LoadData<Drawable> buildLoadData(PackageInfo model, int width, int height, Options options) {
                ObjectKey key = new ObjectKey(model.packageName + ":" + model.versionCode + ":" + model.lastUpdateTime);
                return new LoadData<>(key, new IconFetcher(model));
            }

            @Override
            public boolean handles(PackageInfo model) {
                return model.applicationInfo != null;
            }
        };
    }

    @Override
    public void teardown() {
    }

    private static class IconFetcher implements DataFetcher<Drawable> {
        private final PackageInfo info;

        IconFetcher(PackageInfo info) {
            this.info = info;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super Drawable> callback) {
            try {
                callback.onDataReady(info.applicationInfo.loadIcon(AppGlobals.getApplication().getPackageManager()));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}

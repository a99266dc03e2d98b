package com.galtenor.kxqp.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;

/**
 * Icons read from image files, kept in memory by path (up to an eighth of the heap).
 */
public class BitmapRepository {

    private static volatile BitmapRepository instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapRepository() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static BitmapRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapRepository.class) {
                if (instance == null) {
                    instance = new BitmapRepository();
                }
            }
        }
        return instance;
    }

    /** The image in the file at {@code path}, or null when there is no such readable image file. */
    public Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap == null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}

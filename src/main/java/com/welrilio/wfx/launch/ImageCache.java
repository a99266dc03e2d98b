package com.welrilio.wfx.launch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.galtenor.kxqp.util.ThreadUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Icons fetched from a url, kept in memory by url: load one into an ImageView in the background,
 * and take a loaded one back by its url.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";
    private static ImageCache instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** The bitmap loaded earlier from {@code url}, or null. */
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    /**
     * Downloads the image at {@code url} in the background and shows it in {@code view}, as its
     * background when {@code asBackground} is set, else as its image; {@code keep} keeps the
     * bitmap for {@link #getBitmap}.
     */
    public void loadImage(Context context, final String url, final ImageView view, final boolean keep,
                          final boolean asBackground) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                if (keep) {
                    cache.put(url, bitmap);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void run() {
                        if (asBackground) {
                            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
                        } else {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "download: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

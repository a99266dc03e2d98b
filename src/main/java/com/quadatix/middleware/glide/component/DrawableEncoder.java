package com.quadatix.middleware.glide.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes a loaded Drawable (a package icon) into Glide's disk cache as a PNG.
 */
public class DrawableEncoder implements Encoder<Drawable> {

    @Override
    public boolean encode(Drawable data, File file, Options options) {
        Bitmap bitmap;
        if (data instanceof BitmapDrawable && ((BitmapDrawable) data).getBitmap() != null) {
            bitmap = ((BitmapDrawable) data).getBitmap();
        } else {
            int width = Math.max(1, data.getIntrinsicWidth());
            int height = Math.max(1, data.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            data.setBounds(0, 0, width, height);
            data.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}

package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

/**
 * Bitmap helpers for the user's head icon: the directory it is kept in, decoding a file at a
 * reduced size, and scaling a bitmap to a given size.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /** The directory of the saved user icons (app files dir + "/icon"), created when missing. */
    public static String getIconDir(Context context) {
        File dir = new File(context.getFilesDir(), "icon");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Decodes the image file, sampled down by powers of two while it stays at least reqWidth x
     * reqHeight; null when the file is missing or not an image.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the part of src from (x, y) to its bottom-right corner to width x height; src itself
     * is returned when that part is empty or the size is not positive.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, int x, int y) {
        int srcWidth = src.getWidth() - x;
        int srcHeight = src.getHeight() - y;
        if (srcWidth <= 0 || srcHeight <= 0 || width <= 0 || height <= 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
        return Bitmap.createBitmap(src, x, y, srcWidth, srcHeight, matrix, true);
    }
}

package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Icon helpers of the home grid: a dimension looked up by name, and scaling and rounding the
 * corners of a bitmap.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** The app's dimension resource {@code name} in pixels; 0 when there is none. */
    public static int dimToPx(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** {@code bitmap} scaled to {@code width} x {@code height} pixels. */
    public static Bitmap scalBitmap(Context context, Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true);
    }

    /** A copy of {@code bitmap} with its corners rounded by radii {@code rx} and {@code ry}. */
    public static Bitmap drawableToRoundBitmap(Bitmap bitmap, int rx, int ry) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rx, ry, paint);
        return out;
    }
}

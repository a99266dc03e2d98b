package com.welrilio.wfx.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

/**
 * Static helpers GameUtil inherits: drawing a Drawable into a Bitmap and the device's unique id.
 */
public class BaseUtil {

    /**
     * The drawable as a bitmap: a BitmapDrawable's own bitmap, otherwise the drawable drawn at its
     * intrinsic size (1 px when it has none). Null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The device's unique id (uqid) as DualaidApkInfo keeps it. */
    public static String getUqID(Context context) {
        return DualaidApkInfo.getUqId(context);
    }
}

package com.welrilio.wfx.launch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Icon pictures built at run time: a drawable resource with a short text (a space number) written
 * in its middle.
 */
public class IconUtil {

    private IconUtil() {
    }

    /**
     * The drawable resId drawn at its own size (24 px when it has none) with text centred on it in
     * white bold, half as high as the picture.
     */
    public static Bitmap createNumberedBitmap(Context context, int resId, String text) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 24;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 24;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        if (text != null && text.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(h / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = h / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, w / 2f, baseline, paint);
        }
        return bitmap;
    }
}

package com.welrilio.wfx.launch;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * A filled triangle over the drawable's bounds, pointing to the side given by its gravity
 * (START/LEFT, END/RIGHT, TOP, BOTTOM): the arrow of a popup toward the view it belongs to.
 * With its paint set to stroke it draws an open arrow head instead.
 */
public class TriangleDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gravity;

    public TriangleDrawable(int color, int gravity) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.gravity = gravity;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF b = new RectF(getBounds());
        boolean stroked = paint.getStyle() != Paint.Style.FILL;
        if (stroked) {
            // Keeps the stroke inside the bounds.
            float inset = paint.getStrokeWidth() / 2f;
            b.inset(inset, inset);
        }
        float tipX;
        float tipY;
        float x1;
        float y1;
        float x2;
        float y2;
        switch (gravity) {
            case Gravity.START:
            case Gravity.LEFT:
                tipX = b.left;
                tipY = b.centerY();
                x1 = b.right;
                y1 = b.top;
                x2 = b.right;
                y2 = b.bottom;
                break;
            case Gravity.END:
            case Gravity.RIGHT:
                tipX = b.right;
                tipY = b.centerY();
                x1 = b.left;
                y1 = b.top;
                x2 = b.left;
                y2 = b.bottom;
                break;
            case Gravity.TOP:
                tipX = b.centerX();
                tipY = b.top;
                x1 = b.right;
                y1 = b.bottom;
                x2 = b.left;
                y2 = b.bottom;
                break;
            default:
                tipX = b.centerX();
                tipY = b.bottom;
                x1 = b.left;
                y1 = b.top;
                x2 = b.right;
                y2 = b.top;
                break;
        }
        Path path = new Path();
        if (stroked) {
            // A stroked triangle is drawn as an arrow: its two sides meeting at the tip.
            path.moveTo(x1, y1);
            path.lineTo(tipX, tipY);
            path.lineTo(x2, y2);
        } else {
            path.moveTo(tipX, tipY);
            path.lineTo(x1, y1);
            path.lineTo(x2, y2);
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /** The paint the triangle is drawn with; callers may restyle it (e.g. stroke it as an arrow). */
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

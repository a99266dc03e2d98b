package com.galtenor.kxqp.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-size view that draws a circle growing from a centre point until it covers the view,
 * the ripple of the app-start page.
 */
public class RippleView extends View {

    private static final long DURATION_MS = 500L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;
    private ValueAnimator animator;

    public RippleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x552196F3);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The point the ripple grows from, in this view's coordinates. */
    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    /** Grows the circle from nothing to the far corner of the view. */
    public void startRipple() {
        if (animator != null) {
            animator.cancel();
        }
        float dx = Math.max(centerX, getWidth() - centerX);
        float dy = Math.max(centerY, getHeight() - centerY);
        animator = ValueAnimator.ofFloat(0f, (float) Math.hypot(dx, dy));
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}

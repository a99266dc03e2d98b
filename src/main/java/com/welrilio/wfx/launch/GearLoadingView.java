package com.welrilio.wfx.launch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

/**
 * Full-size overlay view that draws rings spreading out from a centre point (the tapped app's
 * icon) while an app is being opened.
 */
public class GearLoadingView extends View {

    private static final long PERIOD_MS = 1200L;
    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private float progress;
    private int centerX = -1;
    private int centerY = -1;

    public GearLoadingView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PERIOD_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /** Centres the rings on (x, y), in this view's coordinates, and starts them. */
    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
        if (!animator.isStarted()) {
            animator.start();
        }
        invalidate();
    }

    /** Stops the rings; the view stays where it is, empty. */
    public void stop() {
        animator.cancel();
        progress = 0f;
        centerX = -1;
        centerY = -1;
        invalidate();
    }

    /** Stops the rings and takes the view off its parent. */
    public void dismiss() {
        stop();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerX < 0 || centerY < 0 || !animator.isRunning()) {
            return;
        }
        float maxRadius = Math.max(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            float p = (progress + (float) i / RINGS) % 1f;
            paint.setAlpha((int) (160 * (1f - p)));
            canvas.drawCircle(centerX, centerY, maxRadius * p, paint);
        }
    }
}

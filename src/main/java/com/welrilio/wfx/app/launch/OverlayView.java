package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * Full-window dimming layer drawn behind a popup, with a clear hole (rounded rectangle or
 * circle) over the anchor view, so the item the popup belongs to stays lit.
 */
public class OverlayView extends View {

    private static final int DIM_COLOR = 0x99000000;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Builder config;

    public OverlayView(Context context) {
        super(context);
    }

    /** Prepares drawing: the hole is cut in a software layer. */
    public void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setConfig(Builder builder) {
        this.config = builder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(DIM_COLOR);
        if (config == null || config.anchor == null) {
            return;
        }
        int[] self = new int[2];
        int[] anchor = new int[2];
        getLocationOnScreen(self);
        config.anchor.getLocationOnScreen(anchor);
        float left = anchor[0] - self[0] - config.padding;
        float top = anchor[1] - self[1] - config.padding;
        RectF hole = new RectF(left, top, left + config.anchor.getWidth() + 2 * config.padding,
                top + config.anchor.getHeight() + 2 * config.padding);
        if (config.circle) {
            canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clearPaint);
        } else {
            canvas.drawRoundRect(hole, config.radius, config.radius, clearPaint);
        }
    }

    /** What the overlay leaves clear: the anchor view, with padding and corner radius in dp. */
    public static class Builder {
        private final float density;
        private View anchor;
        private float padding;
        private float radius;
        private boolean circle;

        public Builder(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        public Builder setAnchor(View anchor, int paddingDp, int radiusDp, boolean circle) {
            this.anchor = anchor;
            this.padding = paddingDp * density;
            this.radius = radiusDp * density;
            this.circle = circle;
            return this;
        }
    }
}

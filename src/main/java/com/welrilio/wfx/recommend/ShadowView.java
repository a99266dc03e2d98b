/*
 * Draws a soft shadow under a rectangle that covers the whole view. The paint's fill is
 * transparent, so only the shadow layer shows. onSizeChanged rebuilds the rectangle for each new
 * size, and onDraw sets the shadow on the paint before every draw.
 */
package com.welrilio.wfx.recommend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {
    private Paint shadowPaint;
    private Rect shadowRect;

    public ShadowView(Context context) {
        super(context);
        initPaint();
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // 关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取当前View的宽高和位置
        int width = getWidth();
        int height = getHeight();
        // 初始化要绘制的矩形区域
        shadowRect = new Rect(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置阴影半径和偏移量
        float shadowRadius = 10;
        float shadowDx = 0;
        float shadowDy = 10;
        // 设置阴影颜色
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.parseColor("#1a000000"));
        // 绘制阴影矩形
        canvas.drawRect(shadowRect, shadowPaint);
    }
}

/*
 * Builds the visuals for a button: a white stroked arrow drawable, a background filled from a
 * bean's colors, and an endless pulsing scale animation. Each method is stateless and independent
 * of the others.
 */
package com.android.app.content.avds

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.galtenor.kxqp.model.ToNoAdBtnBean
import com.welrilio.wfx.app.launch.DensityUtil
import com.welrilio.wfx.launch.TriangleDrawable

import kotlin.jvm.JvmStatic

object AdToPayUtil {
    @JvmStatic
    fun getWhiteArrowDrawable(context: Context): TriangleDrawable {
        val drawable = TriangleDrawable(Color.WHITE, Gravity.END)
        // The stroke settings apply only when the drawable exposes a non-null paint.
        drawable.paint?.let {
            it.style = Paint.Style.STROKE
            it.strokeCap = Paint.Cap.ROUND
            // 1.67 dp is converted to pixels for the device's screen density, so the stroke looks
            // equally thick across screens.
            it.strokeWidth = DensityUtil.dp2px(context, 1.67f).toFloat()
        }
        return drawable
    }
    @JvmStatic
    fun getBtnServerDrawable(
        btnBean: ToNoAdBtnBean,
        cornerValue: Float,
        shape: Int
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = shape
        drawable.cornerRadius = cornerValue

        // When both colors are present, the background is a left-to-right linear gradient from
        // btnColor to btnColorEnd. When only btnColor is present, the fill is solid, and without
        // btnColor no fill is set. Color.parseColor throws IllegalArgumentException on text it
        // cannot parse.
        if (!TextUtils.isEmpty(btnBean.btnColor) && !TextUtils.isEmpty(btnBean.btnColorEnd)) {
            drawable.colors =
                intArrayOf(Color.parseColor(btnBean.btnColor), Color.parseColor(btnBean.btnColorEnd))
            //设置渐变模式
            drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            //设置渐变方向
            drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        } else if (!TextUtils.isEmpty(btnBean.btnColor)) {
            drawable.setColor(Color.parseColor(btnBean.btnColor))
        }
        return drawable
    }
    @JvmStatic
    fun scaleAnimation(btnAdToPay:View){
        // post defers the work to the view's message queue, so the animation starts after any
        // pending layout.
        btnAdToPay.post {
            val scaleX = ObjectAnimator.ofFloat(btnAdToPay, "scaleX", 1f, 1.2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(btnAdToPay, "scaleY", 1f, 1.2f, 1f)
            val animSet = AnimatorSet()
            // With infinite repeats, the pulse runs until the animators are cancelled. The set's
            // 1000 ms duration applies to each child, so one cycle grows to 1.2x and back within a
            // second.
            scaleX.repeatCount = ObjectAnimator.INFINITE
            scaleY.repeatCount = ObjectAnimator.INFINITE
            animSet.play(scaleX).with(scaleY)
            animSet.duration = 1000
            animSet.start()
        }
    }
}

/*
 * Draws an indeterminate spinner: a 270-degree round-capped arc whose start angle a ValueAnimator
 * turns through 0–360 degrees each second. Each animation frame stores the angle and invalidates
 * the view, and onDraw draws the arc from that angle. The animator starts on attach and is
 * cancelled on detach, so it does not run while the view is off-window.
 */
package com.edu.todo.ielts.framework.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A spinning arc shown while something loads; it turns only while attached to a window.
 */
class LoadingAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The stroke width is 4dp converted to pixels; onDraw also uses it as the inset.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = 0xFF2F80ED.toInt()
        strokeWidth = 4 * resources.displayMetrics.density
    }
    private val arc = RectF()
    private var angle = 0f
    /**
     * The linear interpolator keeps the speed even, and the infinite repeat jumps from 360 back to
     * 0, which looks the same.
     */
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            angle = it.animatedValue as Float
            // Each animation frame redraws the view.
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Wants 40dp; resolveSize yields to an exact size from the parent and caps the size at an
        // AT_MOST limit.
        val size = (40 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelled before super, so the update listener stops invalidating a view that is leaving
        // the window.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // The inset keeps the stroke inside the bounds. Example: a 40×40 px view with a 4 px
        // stroke draws in the rect (4, 4, 36, 36).
        val inset = paint.strokeWidth
        // Uses the smaller side, so a non-square view gets a circle anchored at its top-left.
        val side = minOf(width, height).toFloat()
        arc.set(inset, inset, side - inset, side - inset)
        // Leaves a 90-degree gap that turns with angle.
        canvas.drawArc(arc, angle, 270f, false, paint)
    }
}

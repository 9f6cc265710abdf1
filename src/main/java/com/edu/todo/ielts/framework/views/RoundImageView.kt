/*
 * Clips its drawing to a rounded rectangle whose radius is set in dp and converted to pixels.
 * onDraw rebuilds the clip path from the current size before the image draws. A radius of zero,
 * the default, skips clipping entirely.
 */
package com.edu.todo.ielts.framework.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView with rounded corners; [setCorner] takes the radius in dp.
 */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * In pixels; stays 0, meaning no clipping, until setCorner is called.
     */
    private var radius = 0f
    private val path = Path()
    private val rect = RectF()

    fun setCorner(cornerDp: Float) {
        // Example: 8dp at density 2.0 gives a 16 px radius.
        radius = cornerDp * resources.displayMetrics.density
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (radius > 0) {
            // Rebuilt on each draw, so the clip follows size changes.
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            path.reset()
            path.addRoundRect(rect, radius, radius, Path.Direction.CW)
            // Clipping happens before super.onDraw, so the image and everything drawn after it
            // stay inside the rounded shape.
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }
}

/*
 * Draws an image placeholder: it fills the canvas with a solid background colour, light grey by
 * default, then draws the app's placeholder drawable centred at its intrinsic size. onBoundsChange
 * works out the centred rectangle, so the bounds must be set before drawing for the image to be
 * placed. Alpha and colour filters are ignored, and the drawable always reports itself as opaque.
 */
package com.edu.todo.ielts.framework.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.edu.todo.ielts.framework.R

/**
 * 图片占位图
 */
class ImagePlaceHolderDrawable @JvmOverloads constructor(private val context: Context, private val backgroundColor: Int = 0xFFEEEEEE.toInt()) : Drawable() {

    private val placeHolder = context.resources.getDrawable(R.drawable.app_image_place_holder)

    override fun setAlpha(alpha: Int) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun draw(canvas: Canvas) {
        // drawColor fills the whole canvas clip, not just this drawable's bounds.
        canvas.drawColor(backgroundColor)
        placeHolder.draw(canvas)
    }

    override fun getCallback(): Callback? {
        return super.getCallback()

    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        if (bounds != null) {
            // Example: bounds 300 px wide with a 100 px wide image give left = 100. A larger image
            // gives a negative offset and overflows evenly on both sides.
            val left = (bounds.width() - placeHolder.intrinsicWidth) / 2
            val top = (bounds.height() - placeHolder.intrinsicHeight) / 2
            placeHolder.setBounds(left, top, left + placeHolder.intrinsicWidth, top + placeHolder.intrinsicHeight)
        }
    }

    override fun getIntrinsicWidth(): Int {
        return super.getIntrinsicWidth()
    }

    override fun getIntrinsicHeight(): Int {
        return super.getIntrinsicHeight()
    }
}

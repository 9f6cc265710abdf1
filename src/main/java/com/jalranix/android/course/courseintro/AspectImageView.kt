/*
 * Sizes an image from a width-to-height ratio: onMeasure keeps the given width and sets height to
 * width divided by the ratio. setWHratio only stores the ratio and requests no new layout itself.
 */
package com.jalranix.android.course.courseintro

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 按宽高比决定高度的图片：宽度取父布局给的宽度，高度 = 宽度 / 宽高比
 */
class AspectImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var whRatio = 0f

    fun setWHratio(ratio: Float) {
        whRatio = ratio
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // A ratio of 0 (the default), below 0, NaN or infinite, or a width of 0 falls back to the
        // normal measure; width 900 with ratio 1.5 gives height 600.
        if (whRatio > 0f && !whRatio.isInfinite() && width > 0) {
            setMeasuredDimension(width, (width / whRatio).toInt())
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}

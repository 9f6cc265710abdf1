/*
 * ImageView whose height follows the aspect ratio set by setTargetImageSize. The width comes from
 * the measure spec, or from the screen width minus 30dp when the spec is unspecified.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils

class AspectHeightImageView(context: Context) : ImageView(context) {

    private var imageWidth = 0
    private var imageHeight = 0

    init {
        scaleType = ScaleType.FIT_XY
    }

    fun setTargetImageSize(width: Int, height: Int) {
        // Requests a new layout only when the size actually changes.
        if (imageHeight != height || imageWidth != width) {
            imageWidth = width
            imageHeight = height
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A zero width or height measures to 0 by 0, which also avoids dividing by zero.
        if (imageWidth * imageHeight == 0) {
            setMeasuredDimension(0, 0)

        } else {
            val dWidth = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(30f)
            val width = getDefaultSize(dWidth, widthMeasureSpec)
            // For example, width 660 and image 1200x800 give a ratio of 1.5 and a height of 440.
            setMeasuredDimension(width, (width / (imageWidth.toFloat() / imageHeight)).toInt())
        }
    }

}

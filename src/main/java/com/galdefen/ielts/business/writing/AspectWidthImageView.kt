/*
 * ImageView whose width follows the aspect ratio set by setTargetImageSize. The height comes from
 * the measure spec, or is 100 px when the spec is unspecified.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class AspectWidthImageView @JvmOverloads constructor(
    context : Context,
    attrs : AttributeSet? = null,
    defStyleAttr : Int = 0
) : ImageView(context, attrs, defStyleAttr){
    
    private var imageWidth = 0
    private var imageHeight = 0
    
    init {
        scaleType = ImageView.ScaleType.FIT_XY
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
            val height = getDefaultSize(100, heightMeasureSpec)
            // For example, height 100 and image 400x200 give a ratio of 2 and a width of 200.
            setMeasuredDimension((height * (imageWidth.toFloat() / imageHeight)).toInt(), height)
        }
    }
    
}

/*
 * FrameLayout that sums every horizontal and vertical offset applied through the offset methods,
 * so restoreOffset can apply the same totals again.
 */
package com.galdefen.lib.video.playback

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class StableFrameLayout : FrameLayout {
    private var leftOffset: Int = 0
    private var topOffset: Int = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {}

    override fun offsetLeftAndRight(offset: Int) {
        super.offsetLeftAndRight(offset)
        leftOffset += offset
    }

    // Applies the recorded offsets again while keeping the recorded totals unchanged
    fun restoreOffset() {
        // The override adds to leftOffset, so with leftOffset 5 the call would make it 10;
        // resetting it to 5 keeps the recorded total unchanged.
        val left = leftOffset
        offsetLeftAndRight(left)
        leftOffset = left

        val top = topOffset
        offsetTopAndBottom(top)
        topOffset = top
    }

    override fun offsetTopAndBottom(offset: Int) {
        super.offsetTopAndBottom(offset)
        topOffset += offset
    }
}

/*
 * Lets the user drag StableFrameLayout children inside this frame and, on release, animates them
 * to the nearer side edge. A ViewDragHelper does the touch work: the intercept and touch methods
 * feed it events, and its callback decides what may move and where it lands. computeScroll then
 * advances the landing animation frame by frame. After every layout pass, each StableFrameLayout
 * child gets restoreOffset called on it.
 */
package com.galdefen.lib.video.playback

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.math.MathUtils
import androidx.core.view.children
import androidx.customview.widget.ViewDragHelper

class DragFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        children.forEach { view ->
            if (view is StableFrameLayout) {
                view.restoreOffset()
            }
        }
    }

    private val dragCallback = object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            child is StableFrameLayout

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = left

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = top

        // This only needs to be positive: the helper's touch-slop check will not capture a child,
        // clickable or not, whose drag range is zero.
        override fun getViewHorizontalDragRange(child: View): Int = 5

        override fun getViewVerticalDragRange(child: View): Int = 5

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            // Worked example: with a width of 1080 and a child 300 wide, the threshold is 390. A
            // child at left 200 snaps to the start edge, and one at left 500 goes to 780 minus the
            // end padding and margin. The top is kept but clamped inside the padding and margins.
            val layoutParams = (releasedChild.layoutParams as ViewGroup.MarginLayoutParams)
            // 松手后吸附到左边或右边
            val finalLeft = if (releasedChild.left < (width - releasedChild.width) / 2) {
                layoutParams.marginStart + paddingStart
            } else {
                width - releasedChild.width - paddingEnd - layoutParams.marginEnd
            }
            val finalTop = MathUtils.clamp(
                releasedChild.top,
                paddingTop + layoutParams.topMargin,
                height - releasedChild.height - paddingBottom - layoutParams.bottomMargin
            )
            dragHelper.settleCapturedViewAt(
                finalLeft, finalTop
            )
            invalidate()
        }

    }

    private val dragHelper: ViewDragHelper =
        ViewDragHelper.create(this, dragCallback)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        super.onTouchEvent(event)
        return true
    }


    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }
}

/*
 * ConstraintLayout that lets visible DragPanel children be dragged with a ViewDragHelper. While
 * dragging, the child moves freely across and is clamped between the top padding and the bottom
 * padding plus its bottom margin; on release it snaps to the nearer side and the settle animation
 * is carried on frame by frame in computeScroll. After every layout pass each DragPanel restores
 * its offset, so a relayout does not undo its dragged position.
 */
package com.galdefen.lib.video.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.customview.widget.ViewDragHelper

class LiveDragConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val dragCallback = object : ViewDragHelper.Callback() {
        // Only visible DragPanel children can be captured; touches on anything else are left to
        // normal handling.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // 只能拖动小窗口
            return child is DragPanel && child.isVisible
        }

        // A positive range lets ViewDragHelper treat the child as draggable on this axis when it
        // checks touch slop; the value does not limit how far it moves.
        override fun getViewHorizontalDragRange(child: View): Int = 5

        override fun getViewVerticalDragRange(child: View): Int = 5

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // 水平方向位置不做限制
            return left
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            // 获取上下边界
            val minTop = paddingTop
            // For example, height 1000, child 200, paddingBottom 20 and bottomMargin 30 give 750,
            // so a top of 900 is clamped to 750.
            val maxBottom = height - child.height - paddingBottom - lp.bottomMargin
            // 控制 View 的上下位置
            return MathUtils.clamp(top, minTop, maxBottom)
        }

        override fun onViewReleased(child: View, xvel: Float, yvel: Float) {
            super.onViewReleased(child, xvel, yvel)
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            // 获取左右边界
            val minLeft = paddingStart + lp.marginStart
            val maxRight = width - child.width - paddingEnd - lp.marginEnd
            // 获取中间位置
            val middleLeft = (width - child.width) / 2

            // 自动吸附到左边或者右边
            val left = if (child.left < middleLeft) {
                minLeft
            } else {
                maxRight
            }

            // 获取上下边界
            val minTop = paddingTop
            val maxBottom = height - child.height - paddingBottom - lp.bottomMargin
            // 调整位置，避免 View 显示到边界以外
            val top = MathUtils.clamp(child.top, minTop, maxBottom)

            // Starts the settle animation; computeScroll advances it on later frames.
            dragHelper.settleCapturedViewAt(left, top)
            invalidate()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Offsets are restored after super.onLayout, because the layout pass places children back
        // at their constraint positions.
        super.onLayout(changed, left, top, right, bottom)
        // 恢复上下滑动的距离
        children.forEach { if (it is DragPanel) it.restoreOffset() }
    }

    /**
     * Declared after the callback, but the callback reads dragHelper only during touch handling,
     * after construction has finished.
     */
    private val dragHelper = ViewDragHelper.create(this, dragCallback)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 将事件传递给 ViewDragHelper
        dragHelper.processTouchEvent(event)
        // Always returning true keeps the layout receiving the rest of the gesture, so the helper
        // sees every move and up event.
        super.onTouchEvent(event)
        return true
    }

    // 处理拖动效果
    override fun computeScroll() {
        // Each call moves the view one step; invalidate() schedules the next frame until settling
        // is done.
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }
}

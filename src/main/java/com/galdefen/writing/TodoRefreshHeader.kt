/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout that is just a FrameLayout with one
 * loading animation centred in it. getView hands the frame itself to the layout, and the Translate
 * spinner style makes the header slide in together with the pulled content. Every drag, release
 * and state callback is empty, so nothing here changes with pull distance or refresh state.
 */
package com.galdefen.writing

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.blankj.utilcode.util.ConvertUtils
import com.edu.todo.ielts.framework.views.LoadingAnimationView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class TodoRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), RefreshHeader {
    init {
        val view = LoadingAnimationView(context)
        // 60dp is converted to pixels so the animation keeps the same physical size on every
        // screen density.
        val size = ConvertUtils.dp2px(60f)
        val lp = LayoutParams(size, size).apply {
            gravity = Gravity.CENTER
        }
        addView(view, lp)
    }

    override fun getView(): View = this

    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int,
    ) {
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    /**
     * The returned value is the delay in milliseconds before the layout closes the header; 0
     * closes it right away.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState,
    ) {
    }

    /**
     * Horizontal drags are not supported, so onHorizontalDrag is left empty.
     */
    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    /** SmartRefreshLayout 2.1 asks headers to open themselves; this one leaves it to the layout. */
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false

}

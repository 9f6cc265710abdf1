/*
 * Contract for the layout states of the doc and video area: implementers reset on configuration
 * change, swap which view is main, and resize the doc constraints and the floating view, while
 * docking and the doc's add params have defaults.
 */
package com.galdefen.lib.video.live

import android.content.res.Configuration
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 文档显示区域的几种状态
 *
 * @property reset 恢复初始状态
 * @property switch_ 切换视频或者文档为主视图
 *
 */
internal interface ScreenState {
    // 重置状态
    fun reset(newConfig: Configuration, isVideoMain: Boolean)

    // 切换视频或文档为主视图
    fun switch_(isVideoMain: Boolean)

    // 修改doc的约束
    fun resizeDocLayout(isVideoView: Boolean)

    // 修改浮动view的位置和大小
    fun resizeFloatingView(isVideoMain: Boolean)

    // 将悬浮页面停靠到合适的位置
    fun locationFloatingWindow() {}

    /**
     * The default builds new match-parent ConstraintLayout params on each call; the nullable
     * return type lets an implementer return null instead.
     */
    fun getDocViewAddLp(): ConstraintLayout.LayoutParams? {
        return ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}

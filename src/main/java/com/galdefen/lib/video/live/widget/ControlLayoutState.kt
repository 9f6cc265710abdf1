/*
 * Declares the operations a video control layer offers to reset, show, toggle and hint its
 * controls.
 */
package com.galdefen.lib.video.live.widget

interface ControlLayoutState {


    fun reset()

    /**
     * 显示控制层
     */
    fun showControlLayout()

    /**
     * 显示控制层并取消延时隐藏的操作
     */
    fun cancelAndShow()

    /**
     * 显示或隐藏控制层
     */
    fun showOrHide()

    /**
     * 显示未开启视频Tips
     */
    fun showOpenTips()
}

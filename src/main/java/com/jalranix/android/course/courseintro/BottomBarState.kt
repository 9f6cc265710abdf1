/*
 * One state of the bottom bar; refreshLayout returns its view.
 */
package com.jalranix.android.course.courseintro

import android.view.View

/**
 * 底部栏的一种状态，生成该状态的布局
 */
interface BottomBarState {
    fun refreshLayout(): View
}

/*
 * Spaces the micro-course rows: 15dp on both sides and 5dp below each, converted to pixels; the
 * top stays 0.
 */
package com.jalranix.android.course.enrolllist

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/**
 * 微课堂列表的间距：左右边距和行间距
 */
class MicroCourseItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = SizeUtils.dp2px(15f)
        outRect.right = SizeUtils.dp2px(15f)
        outRect.bottom = SizeUtils.dp2px(5f)
    }
}

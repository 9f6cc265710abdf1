package com.jalranix.android.course.enrolllist

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/**
 * Spacing of the my-courses rows: 16dp at the sides, 12dp between rows.
 */
class CourseItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val side = SizeUtils.dp2px(16f)
        outRect.set(side, if (parent.getChildAdapterPosition(view) == 0) SizeUtils.dp2px(12f) else 0, side, SizeUtils.dp2px(12f))
    }
}

/*
 * Spaces the two-column course grid so neighbouring cards sit 15dp apart and 15dp from the edges;
 * rows spanning more than one column, or without grid params, get 15dp on both sides only.
 */
package com.jalranix.android.course.enrolllist

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/**
 * 精品课两列卡片的间距：占一列的卡片左右各留半个间隔，整行的标题两边留边距
 */
class SelectedCourseItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = SizeUtils.dp2px(15f)
        val lp = view.layoutParams as? GridLayoutManager.LayoutParams
        if (lp != null && lp.spanSize == 1) {
            // Left card: 15dp outside, 7.5dp inside; right card mirrors it, so the two inner
            // halves add up to one 15dp gap.
            outRect.left = if (lp.spanIndex == 0) space else space / 2
            outRect.right = if (lp.spanIndex == 0) space / 2 else space
            outRect.bottom = space
        } else {
            outRect.left = space
            outRect.right = space
        }
    }
}

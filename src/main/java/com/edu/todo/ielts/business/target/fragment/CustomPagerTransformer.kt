/*
 * Scales each ViewPager page down and slides it toward the centre by how far its centre sits from
 * the pager's centre, giving a carousel look.
 */
package com.edu.todo.ielts.business.target.fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SizeUtils

class CustomPagerTransformer : ViewPager.PageTransformer {
    private var viewPager: ViewPager? = null
    private val maxTranslateOffsetX = SizeUtils.dp2px(120f)
    override fun transformPage(
        view: View,
        position: Float
    ) {
        if (viewPager == null) {
            // The pager is taken from the first page's parent and kept, so one instance serves one
            // pager.
            viewPager = view.parent as ViewPager
        }
        val left = view.left
        // The offset is the centre distance as a fraction of pager width, times 0.2. A page one
        // width to the right gets 0.2, so its scale is 0.8 and translationX is 0.2 × 120dp, about
        // 24dp, toward the centre.
        val currentPositionOffset = (left - viewPager!!.scrollX + view.measuredWidth / 2 - viewPager!!.measuredWidth / 2) * 0.2f / viewPager!!.measuredWidth
        var scaleValue = 1 - Math.abs(currentPositionOffset)
        // Scale reaches 0 only five pager widths away, and such pages are left as they are.
        if (scaleValue <= 0) {
            //超出屏幕，不作处理
        } else {
            view.scaleX = scaleValue
            view.scaleY = scaleValue
            view.translationX = -maxTranslateOffsetX * currentPositionOffset
        }
    }
}

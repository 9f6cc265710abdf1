/*
 * Fills a horizontal row with at most three single-line gray tag labels, separated by thin
 * vertical gray lines. setTags rebuilds the whole row on every call.
 */
package com.jalranix.android.course.enrolllist

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.SizeUtils

/**
 * Tag 的列表
 */
class TagLinearLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    def: Int = 0
) : LinearLayout(context, attributeSet, def) {

    fun setTags(tagList: List<String>) {
        // Clearing first keeps a reused row from piling up tags from earlier binds.
        removeAllViews()
        tagList.take(3)
            .forEachIndexed { i, it ->
                addView(generateTextView(it))
                // A divider follows the tags at index 0 and 1, never the one at index 2.
                if (i != 2) {
                    val view = View(context)
                    // The divider is 1dp wide, with 4dp margins above and below and 5dp on each
                    // side.
                    val lp = LayoutParams(SizeUtils.dp2px(1f), ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp.topMargin = SizeUtils.dp2px(4f)
                    lp.bottomMargin = SizeUtils.dp2px(4f)
                    lp.marginStart = SizeUtils.dp2px(5f)
                    lp.marginEnd = SizeUtils.dp2px(5f)
                    view.layoutParams = lp
                    view.setBackgroundColor(Color.parseColor("#999999"))
                    addView(view)
                }
            }
    }

    private fun generateTextView(text: String): AppCompatTextView {
        val textView = AppCompatTextView(context)
        val lp = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.layoutParams = lp
        textView.maxLines = 1
        textView.text = text
        textView.setTextColor(Color.parseColor("#999999"))
        // TextView's float setter takes scaled pixels, so this is 12sp.
        textView.textSize = 12f
        return textView
    }
}

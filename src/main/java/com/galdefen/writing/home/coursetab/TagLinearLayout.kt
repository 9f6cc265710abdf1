/*
 * Horizontal layout that shows at most three short gray text tags, with a thin gray divider
 * between each pair. Each setTags call clears the old children first, so the same layout can be
 * rebound with new tags.
 */
package com.galdefen.writing.home.coursetab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.SizeUtils

class TagLinearLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    def: Int = 0
) : LinearLayout(context,
    attributeSet, def) {
    fun setTags(tagList: List<String>) {
        removeAllViews()
        // With five tags, this adds the first three as text views and two dividers; an empty list
        // leaves the layout empty.
        tagList.subList(0, minOf(3, tagList.size)).forEachIndexed { index, element ->
            addView(generateTextView(element))
            // divider between tags, none after the last shown one
            if (index != minOf(3, tagList.size) - 1) {
                val divider = View(context)
                // The divider is 1 dp wide with 4 dp vertical and 5 dp side margins.
                val lp = LayoutParams(SizeUtils.dp2px(1f), LayoutParams.WRAP_CONTENT)
                lp.topMargin = SizeUtils.dp2px(4f)
                lp.bottomMargin = SizeUtils.dp2px(4f)
                lp.marginStart = SizeUtils.dp2px(5f)
                lp.marginEnd = SizeUtils.dp2px(5f)
                divider.layoutParams = lp
                divider.setBackgroundColor(Color.parseColor("#999999"))
                addView(divider)
            }
        }
    }


    private fun generateTextView(text: String): AppCompatTextView {
        val textView = AppCompatTextView(context)
        textView.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        textView.maxLines = 1
        textView.text = text
        textView.setTextColor(Color.parseColor("#999999"))
        textView.textSize = 12f
        return textView
    }
}

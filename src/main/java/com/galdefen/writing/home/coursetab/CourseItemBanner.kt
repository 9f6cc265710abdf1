/*
 * Builds a horizontal strip of course banners from a list of course items. Each item gets its own
 * inflated view with an image, a fixed size and a click handler. Clicks report the item's course
 * id through itemClickListener.
 */
package com.galdefen.writing.home.coursetab

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.SizeUtils
import com.galdefen.writing.R

class CourseItemBanner @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    def: Int = 0
) : LinearLayout(context, attributeSet, def) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_course_item_banner, this, true)
    }

    var itemClickListener: ((courseId: Int, categoryId: Int) -> Unit)? = null
    @SuppressLint("ClickableViewAccessibility")
    fun setData(entities: List<CourseListItemEntity>){
        entities.forEach {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_course_banner_item_view, null, false)
            view.tag = it.courseId
            // it still refers to the list item, so the click reports that item's courseId; the
            // category is always passed as -1.
            view.setOnClickListener {v->
                itemClickListener?.invoke(it.courseId, -1)
            }
            loadImageTransform(context, it.picbk, view.findViewById<AppCompatImageView>(R.id.bannerImage))
            // Each banner is 200 by 140 dp, and the 10 dp right padding spaces neighbours apart.
            view.layoutParams = LinearLayout.LayoutParams(SizeUtils.dp2px(200f), SizeUtils.dp2px(140f))
            view.setPadding(0,0, SizeUtils.dp2px(10f), 0)
            findViewById<LinearLayout>(R.id.banner).addView(view)
        }
    }
}

/*
 * Binds a section header by writing the entity's category into headerText, which it looks up again
 * on each bind.
 */
package com.galdefen.writing.home.coursetab

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseViewHolder
import com.galdefen.writing.R

/**
 * 大标题
 */

internal class HeaderViewHolder(val view: View) : BaseViewHolder(view) {
    fun bindView(entity: CourseItemHeaderEntity) {
        val headerView = view.findViewById<AppCompatTextView>(R.id.headerText)
        headerView.text = entity.category
    }

}

/*
 * Inflates one category tab and switches it between a selected style (scaled up, bold, indicator
 * shown) and an unselected style.
 */
package com.galdefen.ielts.business.writing

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class TabViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(viewGroup.context)
        .inflate(R.layout.writing_category_tab, viewGroup, false)
) {
    val textView: TextView = itemView.findViewById(R.id.tab_title)
    val indicator: ImageView = itemView.findViewById(R.id.tab_indicator)

    fun setSelected(selected: Boolean) {
        textView.isSelected = selected
        if (selected) {
            // Kotlin reads this literal as a Long; toInt keeps the 32-bit ARGB value that
            // setTextColor expects.
            textView.setTextColor(0xFF333333.toInt())
            textView.scaleX = 1.15F
            textView.scaleY = 1.15F
            textView.setTypeface(null, Typeface.BOLD)
        } else {
            textView.setTextColor(0xFF999999.toInt())
            textView.scaleX = 1.0F
            textView.scaleY = 1.0F
            textView.setTypeface(null, Typeface.NORMAL)
        }
        if (selected) {
            indicator.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so a tab keeps its size when
            // the selection moves.
            indicator.visibility = View.INVISIBLE
        }
    }
}

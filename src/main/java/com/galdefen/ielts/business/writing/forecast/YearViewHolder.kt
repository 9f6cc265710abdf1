/*
 * Inflates the year header row and uses its root view as the title; the cast throws
 * ClassCastException if the layout's root is not a TextView.
 */
package com.galdefen.ielts.business.writing.forecast

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdefen.ielts.business.writing.R

internal class YearViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(viewGroup.context).inflate(
        R.layout.writing_history_parent_item, viewGroup, false
    )
) {
    val title: TextView = itemView as TextView
}

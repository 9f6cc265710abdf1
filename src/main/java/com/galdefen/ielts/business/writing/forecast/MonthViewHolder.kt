/*
 * Inflates the month row without attaching it to the parent and keeps its month and title text
 * views. HistoryAdapter later fills these with the styled month number and the forecast name.
 */
package com.galdefen.ielts.business.writing.forecast

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdefen.ielts.business.writing.R

internal class MonthViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(viewGroup.context).inflate(R.layout.writing_history_children_item, viewGroup, false)
) {
    val month: TextView = itemView.findViewById(R.id.tv_month)
    val title: TextView = itemView.findViewById(R.id.tv_title)
}

/*
 * Binds a row of text tabs and tracks one selected index. A tap reports the index and tag to the
 * caller, then restyles only the old and new tabs through change payloads instead of rebinding
 * them fully.
 */
package com.galdefen.ielts.business.writing

import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup

internal class TabAdapter(
    private val tags: List<String>,
    private val onTagSelectedListener: (index: Int, tag: String) -> Unit
) : RecyclerView.Adapter<TabViewHolder>() {

    /**
     * NO_POSITION means nothing is selected yet; full binds compare each position against this
     * value.
     */
    private var selectedIndex = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TabViewHolder(parent)

    override fun getItemCount() = tags.size

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.textView.text = tags[position]
        holder.setSelected(selectedIndex == position)

        holder.itemView.setOnClickListener {
            onTagSelectedListener(position, tags[position])
            setSelectedTag(position)
        }
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind, and super forwards it to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        payloads.forEach {
            when (it) {
                ON_TAB_SELECTED -> {
                    holder.setSelected(true)
                }
                ON_TAB_UNSELECTED -> {
                    holder.setSelected(false)
                }
            }
        }
    }

    fun setSelectedTag(index: Int) {
        // Selecting the current tab again sends no updates. For example, moving from 1 to 3 sends
        // ON_TAB_UNSELECTED to 1 and ON_TAB_SELECTED to 3, and the payload bind restyles them
        // without rebinding their text.
        if (index == selectedIndex) return
        if (selectedIndex >= 0 && itemCount > 0) {
            notifyItemChanged(selectedIndex, ON_TAB_UNSELECTED)
        }
        notifyItemChanged(index, ON_TAB_SELECTED)
        selectedIndex = index
    }

    companion object {
        private const val ON_TAB_SELECTED = 0
        private const val ON_TAB_UNSELECTED = 1
    }
}

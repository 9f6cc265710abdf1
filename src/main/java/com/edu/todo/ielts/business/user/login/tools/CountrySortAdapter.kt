/*
 * Shows a list of CountrySortModel entries as rows, each with a name, a number and, on the first
 * row of its group only, the group letter. A group, or section, is the character code of the first
 * character of an entry's sortLetters. getView asks getSectionForPosition for a row's section,
 * then getPositionForSection for that section's first row, to decide whether to show the header.
 * updateListView swaps in a new list and makes the attached list view redraw.
 */
package com.edu.todo.ielts.business.user.login.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.edu.todo.ielts.business.target.R
import java.util.Locale

class CountrySortAdapter(private val mContext: Context, list: List<CountrySortModel>?) : BaseAdapter(), SectionIndexer {
    internal var mInflater: LayoutInflater? = null
    /**
     * A null list becomes an empty list, so getCount returns 0 instead of failing.
     */
    private var mList = list ?: mutableListOf()

    override fun getCount(): Int {
        return this.mList.size
    }

    override fun getItem(position: Int): Any {
        return this.mList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder?
        val mContent = this.mList[position]

        var returnView = convertView
        if (returnView == null) {
            viewHolder = ViewHolder()
            returnView = LayoutInflater.from(this.mContext).inflate(R.layout.country_item, null)
            viewHolder.countrySortName = returnView!!.findViewById(R.id.country_catalog)
            viewHolder.countryName = returnView.findViewById(R.id.country_name)
            viewHolder.countryCode = returnView.findViewById(R.id.country_number)

            returnView.tag = viewHolder
        } else {
            viewHolder = returnView.tag as ViewHolder
        }

        val section = getSectionForPosition(position)

        // Example with sortLetters "A", "A", "B": row 1 has section 65, whose first row is 0, so
        // its header is hidden. Row 2 has section 66, whose first row is 2, so its header shows
        // "B".
        if (position == getPositionForSection(section)) {
            viewHolder.countrySortName!!.visibility = View.VISIBLE
            viewHolder.countrySortName!!.text = mContent.sortLetters
        } else {
            viewHolder.countrySortName!!.visibility = View.GONE
        }

        viewHolder.countryName!!.text = this.mList[position].countryName
        viewHolder.countryCode!!.text = this.mList[position].countryNumber
        return returnView
    }

    override fun getSections(): Array<Any>? {
        return null
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        // Section index 42 always maps to position 0 without scanning the list.
        if (sectionIndex == 42) {
            return 0
        } else {
            val numberOfEntries = count
            if (numberOfEntries > 0) {
                for (indexWithinEntries in 0 until numberOfEntries) {
                    // Linear scan that returns the first row whose upper-cased first character
                    // code equals the section. It falls through to -1 when nothing matches or the
                    // list is empty.
                    if (mList[indexWithinEntries].sortLetters.toUpperCase(Locale.CHINESE)[0].toInt() == sectionIndex) {
                        return indexWithinEntries
                    }
                }
            }
            return -1
        }
    }

    override fun getSectionForPosition(position: Int): Int {
        // The section is the raw character code of the first sort letter, with no case change.
        return mList[position].sortLetters[0].toInt()
    }

    class ViewHolder {
        /**
         * 当前分组
         */
        var countrySortName: TextView? = null

        /**
         * 国家/地区名称
         */
        var countryName: TextView? = null

        /**
         * 国家/地区代码
         */
        var countryCode: TextView? = null
    }

    /**
     * 更新列表内容
     *
     * @param list
     */
    fun updateListView(list: List<CountrySortModel>?) {
        // A null list is again replaced by an empty one before observers are told to refresh.
        this.mList = list ?: mutableListOf()
        notifyDataSetChanged()
    }

}

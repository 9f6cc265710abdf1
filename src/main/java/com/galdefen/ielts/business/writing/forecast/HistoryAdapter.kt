/*
 * Shows a flat list of ItemWrapper rows that mixes year headers with month entries. Each row's
 * itemType picks its holder, and binding casts the row to the matching subclass. A month row shows
 * its number large and bold, with a background tinted by the row's color. Tapping it opens
 * ForecastWritingActivity for that month with the history button hidden and records a click event.
 */
package com.galdefen.ielts.business.writing.forecast

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.galdefen.ielts.business.writing.R

internal class HistoryAdapter(
    val data: List<ItemWrapper>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val buttonClickEvent = ButtonClickEvent("往期预测页面")

    /**
     * The view type comes from the row itself, so Year rows always get YEAR_ITEM and Month rows
     * get MONTH_ITEM, which keeps the casts in onBindViewHolder valid.
     */
    override fun getItemViewType(position: Int) = data[position].itemType

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        YEAR_ITEM -> YearViewHolder(parent)
        MONTH_ITEM -> MonthViewHolder(parent)
        else -> throw RuntimeException("unknown viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is YearViewHolder) {
            val item = data[position] as ItemWrapper.Year
            holder.title.text = item.year.year + "年"
        } else if (holder is MonthViewHolder) {
            val item = data[position] as ItemWrapper.Month
            val month = item.month
            holder.month.text = SpannableStringBuilder().append(
                SpannableString(month.month).apply {
                    // The spans cover only the month text, at 24dp because the second argument is
                    // true; the appended "月" keeps the default size and weight.
                    setSpan(AbsoluteSizeSpan(24, true), 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            ).append("月")
            holder.month.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.writing_history_month_bg)
                    ?.let {
                        // The drawable is wrapped before tinting, so each row's color is applied
                        // to the wrapped copy. If getDrawable returns null, the background is set
                        // to null.
                        DrawableCompat.wrap(it)?.also { it -> DrawableCompat.setTint(it, item.color) }
                    }
            holder.title.text = month.forecastName
            holder.itemView.setOnClickListener {
                // forecastName is passed as the description and code as the month id, and false
                // hides the history button on the page that opens.
                ForecastWritingActivity.start(
                    it.context,
                    month.forecastName,
                    month.code,
                    false
                )
                buttonClickEvent.track("往期List")
            }
        }
    }

    companion object {
        /**
         * These values only need to differ from each other, since ItemWrapper supplies them as the
         * row types.
         */
        const val YEAR_ITEM = 12
        const val MONTH_ITEM = 13
    }
}

/*
 * Compound view that inflates its own countdown layout and shows a TimeCountdownEntity as four
 * two-digit fields for day, hour, minute and second.
 */
package com.jalranix.android.course.courseintro

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.edu.todo.ielts.service.R

class TimeCountdownLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attributeSet, defStyle) {

    init {
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_time_countdown,
                this, true)
    }

    fun updateLayout(entity: TimeCountdownEntity) {
        findViewById<TextView>(R.id.day)
                .text = formatNumbers(entity.day)
        findViewById<TextView>(R.id.hour)
                .text = formatNumbers(entity.hour)
        findViewById<TextView>(R.id.minute)
                .text = formatNumbers(entity.minute)
        findViewById<TextView>(R.id.second)
                .text = formatNumbers(entity.second)
    }

    private fun formatNumbers(num: Int): String {
        // Pads single digits: 5 becomes "05", while 12 stays "12".
        return if (num <= 9) "0$num" else "$num"
    }

}

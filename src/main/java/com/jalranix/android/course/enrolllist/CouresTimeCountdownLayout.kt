/*
 * Row widget that shows either a live countdown to the sign-up end or the fixed sign-up deadline.
 * init estimates the current server time, decides whether the countdown should run, and starts a
 * TimeCountdownHandler whose ticks fill the day, hour, minute and second views. When the handler
 * stops, the widget falls back to the deadline text and then calls onStopListener. init should run
 * on every bind, and stopCountdownHandler when the row is recycled.
 */
package com.jalranix.android.course.enrolllist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.edu.todo.ielts.service.R
import com.jalranix.android.course.courseintro.CountdownEvents
import com.jalranix.android.course.courseintro.TimeCountdownEntity
import com.jalranix.android.course.courseintro.TimeCountdownHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

internal class CouresTimeCountdownLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, def: Int = 0
): LinearLayout(context, attr, def) {
    val TAG = "课程列表"
    private var countdownManager: TimeCountdownHandler? = null
    var onStopListener: (() -> Unit)? = null
    /**
     * Kept so the deadline text can be formatted whenever the countdown is hidden.
     */
    private var endTimeMillis: Long = 0L

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_course_time_countdown, this, true)
    }

    fun init(requestMillis: Long, serverCurrentTime: Long, signUpEndTime: Long, signUpDuration: Long) {
        // A reused row's earlier countdown stops before the new one is set up.
        countdownManager?.stop()
        endTimeMillis = signUpEndTime
        // A zero end time or duration means no countdown, so only the deadline text is shown.
        if (signUpDuration == 0L || signUpEndTime == 0L) {
            hideCountdownTime(true)
            return
        }
        hideCountdownTime(false)
        // Estimated server now is serverCurrentTime plus the time elapsed since the request. For
        // example, request 1000, server 5000 and now 3000 give 7000, so an end of 10000 leaves
        // 3000 ms.
        val countdownTime = signUpEndTime - (serverCurrentTime - requestMillis + System.currentTimeMillis())
        if (countdownTime < 0) {
            Timber.tag(TAG).d("课程已结束。")
            hideCountdownTime(true)
            return
        }
        // The countdown shows only inside the reminder window. With a duration of 3600000 and
        // 7200000 left, the deadline text is shown instead.
        if (signUpDuration - countdownTime < 0) {
            Timber.tag(TAG).d("未到提醒时间。")
            hideCountdownTime(true)
            return
        }
        countdownManager = TimeCountdownHandler(countdownTime)
        countdownManager?.countdown(object : CountdownEvents {
            override fun onCountdown(entity: TimeCountdownEntity) {
                updateLayout(entity)
            }

            // The row switches to the deadline text before the listener runs.
            override fun onStop() {
                stopCountdownHandler()
                onStopListener?.invoke()
            }
        })
    }

    /**
     * Switches between the countdown block and the fixed deadline view, changing the hint text to
     * match.
     */
    private fun hideCountdownTime(hide: Boolean) {
        findViewById<LinearLayout>(R.id.countdownTime).visibility = if (hide) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.signupEndTime).visibility = if (hide) View.VISIBLE else View.GONE
        if (hide) {
            findViewById<AppCompatTextView>(R.id.hintText).text = "报名截止  "
            findViewById<AppCompatTextView>(R.id.signupEndTime).text = millisToDateTime()
        } else {
            findViewById<AppCompatTextView>(R.id.hintText).text = "报名仅剩  "
        }
    }

    /**
     * Uses the device's default locale and time zone.
     */
    private fun millisToDateTime(): String {
        return SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
            .format(Date(endTimeMillis))
    }

    fun stopCountdownHandler() {
        countdownManager?.stop()
        hideCountdownTime(true)
    }

    fun updateLayout(entity: TimeCountdownEntity) {
        findViewById<TextView>(R.id.day).text = formatNumbers(entity.day)
        findViewById<TextView>(R.id.hour).text = formatNumbers(entity.hour)
        findViewById<TextView>(R.id.minute).text = formatNumbers(entity.minute)
        findViewById<TextView>(R.id.second).text = formatNumbers(entity.second)
    }

    /**
     * Pads single digits, so 7 becomes 07.
     */
    private fun formatNumbers(num: Int) = if (num <= 9) "0$num" else "$num"
}

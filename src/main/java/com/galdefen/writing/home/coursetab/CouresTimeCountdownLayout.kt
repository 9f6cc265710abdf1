/*
 * Shows a sign-up countdown for a course, or the sign-up deadline as a date when no countdown
 * applies. init shifts the device clock by the server offset and hides the countdown if the
 * deadline has passed or is still outside the reminder window. Otherwise it starts a
 * TimeCountdownHandler whose ticks go to updateLayout. When that handler stops, the layout falls
 * back to the deadline view and onStopListener runs. hideCountdownTime reads endTimeMillis, so
 * init sets that field before any view switch.
 */
package com.galdefen.writing.home.coursetab

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.galdefen.writing.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

class CouresTimeCountdownLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, def: Int = 0
) : LinearLayout(context, attr, def) {
    val TAG = "课程列表"
    /**
     * Kept so a later init or stopCountdownHandler can stop the running countdown.
     */
    private var countdownManager: TimeCountdownHandler? = null
    /**
     * Deadline in epoch milliseconds; millisToDateTime formats it for the deadline view.
     */
    private var endTimeMillis: Long = 0
    /**
     * Called after the countdown stops and the deadline view is back in place.
     */
    var onStopListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.home_layout_course_time_countdown, this, true)
    }

    /**
     * A zero signUpDuration or signUpEndTime means no countdown, only the deadline date. The
     * server time is compared with requestMillis to correct the device clock.
     */
    fun init(requestMillis: Long, serverCurrentTime: Long, signUpEndTime: Long, signUpDuration: Long) {
        // A reused row's earlier countdown stops before the new one is set up.
        countdownManager?.stop()
        endTimeMillis = signUpEndTime
        if (signUpDuration == 0L || signUpEndTime == 0L) {
            hideCountdownTime(true)
        } else {
            hideCountdownTime(false)
            val systemCurrentTime = System.currentTimeMillis()
            // Offset between server clock and the moment of the request
            val serverClockOffset = serverCurrentTime - requestMillis
            // Example: request at 1000, server reported 1500, device now 2000, so currentTime is
            // 2500.
            val currentTime = systemCurrentTime + serverClockOffset
            val remainingMillis = signUpEndTime - currentTime
            if (remainingMillis < 0) {
                Timber.tag(TAG).d("课程已结束。")
                hideCountdownTime(true)
                return
            }

            // Negative when more time is left than the reminder window. With a one-hour duration
            // and two hours left, this is minus one hour, so no countdown is shown.
            val calculateTime = signUpDuration - remainingMillis
            if (calculateTime < 0) {
                Timber.tag(TAG).d("未到提醒时间。")
                hideCountdownTime(true)
                return
            }

            countdownManager = TimeCountdownHandler(remainingMillis)
            countdownManager!!.countdown(object : CountdownEvents {
                override fun onCountdown(entity: TimeCountdownEntity) {
                    updateLayout(entity)
                }

                // Switches back to the deadline view before notifying the listener.
                override fun onStop() {
                    stopCountdownHandler()
                    onStopListener?.invoke()
                }
            })

        }
    }

    /**
     * true shows the deadline date with its label; false shows the digit boxes with the
     * remaining-time label.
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

    @SuppressLint("SimpleDateFormat")
    private fun millisToDateTime(): String {
        // Formats in the default locale and the device's default time zone.
        return SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(Date(endTimeMillis))
    }

    fun stopCountdownHandler() {
        countdownManager?.stop()
        hideCountdownTime(true)
    }

    fun updateLayout(entity: TimeCountdownEntity) {
        findViewById<TextView>(R.id.day).apply {
            text = formatNumbers(entity.day)
        }
        findViewById<TextView>(R.id.hour).apply {
            text = formatNumbers(entity.hour)
        }
        findViewById<TextView>(R.id.minute).apply {
            text = formatNumbers(entity.minute)
        }
        findViewById<TextView>(R.id.second).apply {
            text = formatNumbers(entity.second)
        }
    }

    /**
     * Pads single digits to two places: 7 becomes 07, and 12 stays 12.
     */
    private fun formatNumbers(num: Int): String {
        return if (num <= 9) {
            "0$num"
        } else {
            num.toString()
        }
    }
}

/*
 * Wraps a CountDownTimer that drives a resend button's text and enabled state. start disables the
 * view and restarts the countdown. Each tick writes the remaining whole seconds, rounded up.
 * Finishing or reset re-enables the view through showFinished. running mirrors this, so
 * isFinishedOrCancelled can be asked at any time.
 */
package com.edu.todo.ielts.business.user.login

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Resend countdown shown on [textView]: disabled with "Ns后重新发送" while running, enabled with
 * "重新发送" once finished or reset.
 */
class NewTimeCount(millisInFuture: Long, countDownInterval: Long, private val textView: TextView) {
    /**
     * True from start until the timer finishes or reset is called.
     */
    private var running = false

    private val timer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds up: 59001 ms gives (59001+999)/1000 = 60, and 1000 ms gives 1, so "0s" never
            // shows.
            textView.text = "${(millisUntilFinished + 999) / 1000}s后重新发送"
        }

        override fun onFinish() {
            showFinished()
        }
    }

    fun start() {
        // Cancelling first makes a second start restart from the full duration.
        timer.cancel()
        running = true
        textView.isEnabled = false
        timer.start()
    }

    fun reset() {
        // CountDownTimer.cancel does not call onFinish, so the finished state is applied directly.
        timer.cancel()
        showFinished()
    }

    fun isFinishedOrCancelled(): Boolean = !running

    private fun showFinished() {
        running = false
        textView.isEnabled = true
        textView.text = "重新发送"
    }
}

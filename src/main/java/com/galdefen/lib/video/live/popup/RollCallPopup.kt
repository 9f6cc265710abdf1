/*
 * Counts down a roll call, updating the message each second. It dismisses on the sign-in tap or
 * when time runs out. Each new start cancels the previous timer.
 */
package com.galdefen.lib.video.live.popup

import android.content.Context
import android.os.CountDownTimer

/**
 * The teacher's roll call: sign in before the time runs out.
 */
class RollCallPopup(context: Context) : LivePopup(context) {
    private var timer: CountDownTimer? = null

    init {
        addButton("签到") {
            timer?.cancel()
            dismiss()
        }
    }

    fun startRollcall(duration: Int) {
        timer?.cancel()
        timer = object : CountDownTimer(duration * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: with 4200 ms left, (4200 + 999) / 1000 shows 5 seconds.
                message.text = "老师发起了签到，剩余${(millisUntilFinished + 999) / 1000}秒"
            }

            override fun onFinish() {
                dismiss()
            }
        }.start()
    }
}

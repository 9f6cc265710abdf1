/*
 * Listener of a countdown; onCountdown receives the remaining day, hour, minute, second.
 */
package com.jalranix.android.course.courseintro

/**
 * 倒计时回调：每秒一次 onCountdown，结束时 onStop
 */
interface CountdownEvents {
    fun onCountdown(entity: TimeCountdownEntity)

    fun onStop()
}

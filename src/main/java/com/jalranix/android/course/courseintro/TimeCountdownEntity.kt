package com.jalranix.android.course.courseintro

/**
 * 倒计时剩余的天、时、分、秒
 */
data class TimeCountdownEntity(val second: Int, val minute: Int, val hour: Int, val day: Int)

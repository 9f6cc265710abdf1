/*
 * Runs a once-per-second countdown from a millisecond total. The total is split into days, hours,
 * minutes and seconds, one entity built from it is passed to four handlers, and init links them in
 * the order second, minute, hour, day. Each tick, delivered on the main thread, calls
 * secondHandler.countdown() and passes its result to CountdownEvents until the time runs out; then
 * onStop is called and the subscription is disposed. stop() ends the subscription early.
 */
package com.galdefen.lib.video.live.widget

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LiveCountdownHandler(
    private val countdownMillis: Long
) {
    // 倒计时剩余时间
    private val entity = millisToCountdownEntity(countdownMillis)
    private val secondHandler = SecondCountdownHandler(entity)
    private val minuteHandler = MinuteCountdownHandler(entity)
    private val hourHandler = HourCountdownHandler(entity)
    private val dayHandler = DayCountdownHandler(entity)

    init {
        // The chain must be linked before countdown() runs, since each tick enters at the second
        // handler.
        secondHandler.setNextHandler(minuteHandler)
        minuteHandler.setNextHandler(hourHandler)
        hourHandler.setNextHandler(dayHandler)
    }

    private var disposable: Disposable? = null

    /**
     * 秒级倒计时
     */
    fun countdown(countdownEvents: CountdownEvents) {
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val time = countdownMillis / 1000
                    // it counts ticks from 0; for 5000 ms, time is 5, ticks 0 to 3 give four
                    // countdowns, and tick 4 leaves 5 − 4 = 1, which calls onStop.
                    if (time - it > 1) {
                        val entity = secondHandler.countdown()
                        countdownEvents.onCountdown(entity)
                    } else {
                        countdownEvents.onStop()
                        disposable?.dispose()
                    }
                },
                {
                    // Errors are only logged; onStop is not called in that case.
                    LiveLogDelegate.e("倒计时方法错误: ${it.message}")
                }
            )
    }

    /**
     * 将毫秒转换为倒计时实体
     * @param millis 待转换的时间(毫秒)
     * @return TimeCountdownEntity
     */
    private fun millisToCountdownEntity(millis: Long): TimeCountdownEntity {
        // For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second; any leftover
        // under a second is dropped.
        val day = (millis / (1000 * 60 * 60 * 24)).toInt()
        val hour = ((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)).toInt()
        val minute = ((millis % (1000 * 60 * 60)) / (1000 * 60)).toInt()
        val second = (millis % (1000 * 60) / 1000).toInt()
        return TimeCountdownEntity(second, minute, hour, day)
    }

    /**
     * 停止倒计时
     */
    fun stop() {
        // Does nothing if countdown() was never started.
        disposable?.dispose()
    }
}

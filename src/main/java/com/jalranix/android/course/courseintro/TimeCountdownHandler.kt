/*
 * Counts a span of milliseconds down once per second for a CountdownEvents listener. The span is
 * split into one day/hour/minute/second entity shared by four chained handlers, and each tick
 * enters at the seconds handler. stop() or the last tick disposes the interval.
 */
package com.jalranix.android.course.courseintro

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class TimeCountdownHandler constructor(private val countdownMillis: Long) {
    /**
     * Declared above init, so it is built before the handlers receive it.
     */
    private val entity = millisToCountdownEntity(countdownMillis)
    private val secondHandler: SecondCountdownHandler
    private val minuteHandler: MinuteCountdownHandler
    private val hourHandler: HourCountdownHandler
    private val dayHandler: DayCountdownHandler
    private var disposable: Disposable? = null

    init {
        secondHandler = SecondCountdownHandler(entity)
        minuteHandler = MinuteCountdownHandler(entity)
        hourHandler = HourCountdownHandler(entity)
        dayHandler = DayCountdownHandler(entity)
        secondHandler.setNextHandler(minuteHandler)
        minuteHandler.setNextHandler(hourHandler)
        hourHandler.setNextHandler(dayHandler)
    }

    fun countdown(countdownEvents: CountdownEvents) {
        disposable = Observable.interval(
                0,
                1,
                TimeUnit.SECONDS,
                Schedulers.computation()
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { i ->
                            val total = countdownMillis / 1000
                            // The first tick comes at once with i = 0. With 5000 ms, total is 5,
                            // so ticks 0 to 3 emit four steps and tick 4 calls onStop.
                            if (total - i > 1) {
                                countdownEvents.onCountdown(secondHandler.countdown())
                            } else {
                                countdownEvents.onStop()
                                // Disposing from inside onNext ends the interval, so no further
                                // ticks reach the listener.
                                disposable?.dispose()
                            }
                        },
                        { t -> Timber.tag("TimeCountdownBar").d("exception:" + t.message) }
                )
    }

    /**
     * Example: 90061000 ms gives 1 day. The remainder 3661000 gives 1 hour, 61000 gives 1 minute
     * and 1000 gives 1 second.
     */
    private fun millisToCountdownEntity(millis: Long): TimeCountdownEntity {
        val day = (millis / 86400000L).toInt()
        val hour = (millis % 86400000L / 3600000L).toInt()
        val minute = (millis % 3600000L / 60000L).toInt()
        val second = (millis % 60000L / 1000).toInt()
        return TimeCountdownEntity(second, minute, hour, day)
    }

    fun stop() {
        disposable?.dispose()
    }
}

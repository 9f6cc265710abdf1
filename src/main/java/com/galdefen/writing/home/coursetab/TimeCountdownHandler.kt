/*
 * Counts a fixed number of milliseconds down once per second. The value is split into days, hours,
 * minutes and seconds in one shared entity. Four handlers are linked seconds to minutes to hours
 * to days, and every tick starts at the seconds handler. Ticks run on a computation thread and are
 * delivered on the main thread to CountdownEvents. onStop is raised once the remaining whole
 * seconds reach 1 or less; stop ends the ticks early.
 */
package com.galdefen.writing.home.coursetab

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * 接受毫秒级别的请求，然后简单拆分成秒，分钟，小时，天，之后构造责任链，每次请求都是从秒级别开始。
 */
class TimeCountdownHandler(private val countdownMillis: Long) {

    private var disposable: Disposable? = null
    /**
     * All four handlers get this same entity instance.
     */
    private val entity = millisToCountdownEntity(countdownMillis)


    private val secondHandler = SecondCountdownHandler(entity)
    private val minuteHandler = MinuteCountdownHandler(entity)
    private val hourHandler = HourCountdownHandler(entity)
    private val dayHandler = DayCountdownHandler(entity)

    /**
     * Links the chain so a request the seconds handler passes on reaches minutes, then hours, then
     * days.
     */
    init {
        secondHandler.setNextHandler(minuteHandler)
        minuteHandler.setNextHandler(hourHandler)
        hourHandler.setNextHandler(dayHandler)
    }


    fun countdown(countdownEvents: CountdownEvents) {
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                val totalSeconds = countdownMillis / 1000
                // For 5000 ms, totalSeconds is 5: ticks 0 to 3 give 5, 4, 3 and 2, so there are
                // four onCountdown calls, and tick 4 gives 1, which calls onStop and disposes.
                if ((totalSeconds - it) > 1) {
                    countdownEvents.onCountdown(secondHandler.countdown())
                } else {
                    countdownEvents.onStop()
                    disposable?.dispose()
                }
            }, {
                // Errors are only logged; onStop is not called.
                Timber.tag("TimeCountdownBar").d("exception:${it.message}")
            })
    }

    /**
     * 毫秒转化为倒计时实体
     */
    private fun millisToCountdownEntity(millis: Long): TimeCountdownEntity {
        // For 90061000 ms, this gives 1 day; the remaining 3661000 gives 1 hour, 61000 gives 1
        // minute and 1000 gives 1 second.
        val day = (millis / (1000 * 60 * 60 * 24)).toInt()
        val hour = (millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)).toInt()
        val minute = (millis % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val second = (millis % (1000 * 60) / (1000)).toInt()
        return TimeCountdownEntity(second, minute, hour, day)
    }

    /**
     * Disposes the running interval, if any, without calling onStop.
     */
    fun stop() {
        disposable?.dispose()
    }

}

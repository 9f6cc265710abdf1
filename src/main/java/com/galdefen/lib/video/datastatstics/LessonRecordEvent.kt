/*
 * Adds up watched time across resume and pause intervals using elapsedRealtime, which keeps
 * counting through device sleep. resumedAt is -1 while paused. The stopped flag makes stop report
 * only once and blocks later resumes.
 */
package com.galdefen.lib.video.datastatstics

import android.os.SystemClock
import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject

/**
 * Watch-time record of one lesson: start() opens it, pause()/resume() follow the screen, stop()
 * reports the time watched. Every event carries the lesson.
 */
class LessonRecordEvent(private val lesson: Lesson, private val lessonType: LessonType) {
    private var watchedMillis = 0L
    private var resumedAt = -1L
    private var stopped = false

    fun start() {
        track("AppWatchStart", JsonObject())
        resume()
    }

    fun resume() {
        // Ignored after stop or while already running, so a second resume keeps the first start
        // time.
        if (!stopped && resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime()
        }
    }

    fun pause() {
        if (resumedAt >= 0) {
            // Example: resumed at 10000 ms and paused at 25000 ms adds 15000 ms.
            watchedMillis += SystemClock.elapsedRealtime() - resumedAt
            resumedAt = -1
        }
    }

    fun stop() {
        if (stopped) return
        pause()
        stopped = true
        // Reported in whole seconds, truncated, so 15999 ms reports 15.
        track("AppWatchEnd", JsonObject().apply { addProperty("watch_duration", watchedMillis / 1000) })
    }

    fun track(event: String, properties: JsonObject) {
        // The lesson fields are added to the caller's object in place and overwrite any keys of
        // the same name.
        properties.addProperty("course_id", lesson.courseId)
        properties.addProperty("lesson_id", lesson.lessonId)
        properties.addProperty("lesson_type", lessonType.title)
        DataStatistics.getInstance().track(event, properties)
    }
}

package com.galdefen.lib.video.datastatstics

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * The lesson a watch record is about.
 */
data class Lesson(val courseId: String, val lessonId: String)

object LessonUtil {
    /**
     * Hands the lesson to callback on the main thread, after the caller's own work; null when an id
     * is missing.
     */
    fun getLessonAsync(context: Context, courseId: String, lessonId: String, callback: (Lesson?) -> Unit) {
        val lesson = if (courseId.isBlank() || lessonId.isBlank()) null else Lesson(courseId, lessonId)
        Handler(Looper.getMainLooper()).post { callback(lesson) }
    }
}

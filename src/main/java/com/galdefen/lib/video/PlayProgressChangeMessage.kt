package com.galdefen.lib.video

/**
 * Posted on EventBus once the backend accepted a lesson's new play position (ms).
 */
data class PlayProgressChangeMessage(
    val courseId: String,
    val lessonId: String,
    val position: Long,
    val duration: Long
)

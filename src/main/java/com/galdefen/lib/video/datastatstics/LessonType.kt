package com.galdefen.lib.video.datastatstics

/**
 * The kind of lesson a watch record is about.
 */
enum class LessonType(val title: String) {
    PLAYBACK("直播回放"),
    VOD("录播课")
}

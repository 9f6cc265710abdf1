package com.galdefen.lib.video.playback

/**
 * Which of document and video fills the player area, and whether the other shows in the small
 * window or not at all.
 */
enum class VideoDocType {
    DOC_LARGE_VIDEO_SMALL,
    DOC_LARGE_VIDEO_OFF,
    VIDEO_LARGE_DOC_SMALL,
    VIDEO_LARGE_DOC_OFF
}

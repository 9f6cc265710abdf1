package com.galdefen.lib.video.playback.cvplayer.entity

/**
 * Identifies one video (e.g. course and lesson), so play records can be kept per video.
 */
interface ICVPlayId {
    val sourceType: String
    val sourceId: String
}

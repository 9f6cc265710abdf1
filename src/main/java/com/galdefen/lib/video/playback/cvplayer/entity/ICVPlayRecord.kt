package com.galdefen.lib.video.playback.cvplayer.entity

/**
 * How far one video was watched (ms).
 */
interface ICVPlayRecord {
    val currentPosition: Long
    val duration: Long
    val maxWatchPosition: Long
    val isCompleted: Boolean
}

package com.galdefen.lib.video.playback.cvplayer

/**
 * The video being prepared: its title and where it starts (ms).
 */
class PlayItem(val title: String, val currentPosition: Long, val duration: Long)

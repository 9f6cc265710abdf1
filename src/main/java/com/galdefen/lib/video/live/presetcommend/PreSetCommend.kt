package com.galdefen.lib.video.live.presetcommend

/**
 * Preset comments of a live room.
 */
data class PreSetCommend(val content: List<String>?)

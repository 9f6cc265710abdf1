package com.galdefen.lib.video.playback.cvplayer.entity

/**
 * One entry of the play list.
 */
data class CVPlayInfo(
    val playUrl: String,
    val title: String,
    override val sourceType: String,
    override val sourceId: String
) : ICVPlayId

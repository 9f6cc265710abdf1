package com.galdefen.lib.video.playback.cvplayer

import com.galdefen.lib.video.playback.cvplayer.entity.ICVPlayId
import com.galdefen.lib.video.playback.cvplayer.entity.ICVPlayRecord

/**
 * Where the player reads and keeps each video's play record. The record passed to
 * updatePlayRecord is also the video's [ICVPlayId].
 */
interface VideoRecordDao {
    fun queryPlayRecord(id: ICVPlayId): ICVPlayRecord?
    fun updatePlayRecord(playRecord: ICVPlayRecord?): Boolean
}

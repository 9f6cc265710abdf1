package com.galdefen.lib.video.playback

import com.galdefen.lib.video.CourseApiService
import com.galdefen.lib.video.PlaybackDetail

/**
 * Allow carries the replay to play; Denied carries the sales contact.
 */
sealed class PlaybackPermission {
    data class Allow(val playback: PlaybackDetail) : PlaybackPermission()

    data class Denied(val salesWeChat: CourseApiService.SalesWeChat) : PlaybackPermission()
}

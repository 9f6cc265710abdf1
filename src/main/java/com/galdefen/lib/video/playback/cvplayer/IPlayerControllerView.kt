/*
 * Callbacks the player side uses to update the controls: video info, play state, duration,
 * progress, buffering, toasts, video size and the document/video layout.
 */
package com.galdefen.lib.video.playback.cvplayer

import com.galdefen.lib.video.playback.VideoDocType

/**
 * What the player controls show; PlayerControllerViewModel feeds these.
 */
interface IPlayerControllerView {
    fun onShowVideoInfo(playItem: PlayItem)
    fun onShowPlayingState(state: PlayViewState)
    fun onShowDuration(duration: Long)
    fun onPlayProgressUpdate(position: Long)
    fun onBufferingUpdate(percent: Int)
    fun onShowToast(message: String)
    fun onVideoSizeChange(width: Int, height: Int)
    fun onDocVideoModeChange(docType: VideoDocType)

    /**
     * States the controls show; only Error carries data, the message to display.
     */
    sealed class PlayViewState {
        object Playing : PlayViewState()
        object Pause : PlayViewState()
        object Buffing : PlayViewState()
        object Complete : PlayViewState()
        class Error(val message: String) : PlayViewState()
    }
}

/*
 * Holds the player's UI state in LiveData fields and turns user actions into Handler messages. The
 * player side pushes values through the setters, and addPlayerControllerView binds each LiveData
 * to one controller view for the given lifecycle owner. The click handlers read the current
 * playerViewState or docType and choose pause, resume, restart or a new layout mode. Every action
 * method posts a Message whose what is a PlayerViewActionType code to eventHandler, and the action
 * is silently dropped while eventHandler is null. docType is shared from outside and must be
 * assigned before addPlayerControllerView, or mode changes never reach the view.
 */
package com.galdefen.lib.video.playback

import android.app.Application
import android.os.Handler

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.galdefen.lib.video.playback.cvplayer.IPlayerControllerView
import com.galdefen.lib.video.playback.cvplayer.PlayItem
import com.galdefen.lib.video.PlayerToastUtil

class PlayerControllerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Nullable and assigned from outside; the switch and close clicks do nothing while it is null.
     */
    var docType: MutableLiveData<VideoDocType>? = null

    val playItem = MutableLiveData<PlayItem>()
    val playerViewState = MutableLiveData<IPlayerControllerView.PlayViewState>()
    val duration = MutableLiveData<Long>()
    val position = MutableLiveData<Long>()
    val bufferPercent = MutableLiveData<Int>()
    /**
     * An empty string marks a toast as already shown; see the observer in addPlayerControllerView.
     */
    val toastMessage=MutableLiveData<String>()
    val videoSize =MutableLiveData<Pair<Int,Int>>()

    /**
     * These setters use LiveData setValue, so they, like the other setters, must be called on the
     * main thread.
     */
    fun setShowVideoInfo(playItem: PlayItem) {
        this.playItem.value = playItem
    }

    fun setShowDuration(duration: Long) {
        this.duration.value = duration
    }

    fun setShowPlayingState(playingState: IPlayerControllerView.PlayViewState) {
        playerViewState.value = playingState
    }

    fun setShowToast(message: String) {
        toastMessage.value = message
    }

    fun setPlayProgressUpdate(position: Long) {
        this.position.value = position
    }

    fun setBufferingUpdate(percent: Int) {
        bufferPercent.value = percent
    }

    fun setVideoSizeChange(width: Int, height: Int) {
        videoSize.value = width to height
    }

    /**
     * Receives every action message; while null, each action method does nothing.
     */
    var eventHandler: Handler? = null

    /**
     * The codes travel in Message.what and are not contiguous (3, 5, 13 and 14 are unused), so the
     * handler must match these exact constants.
     */
    interface PlayerViewActionType {
        companion object {
            const val PLAY = 0
            const val PAUSE = 1
            const val RESUME = 2
            const val SEEK = 4
            const val SET_NET_LINE = 6
            const val SET_PLAYBACK_SPEED = 7
            const val SURFACE_CHANGE = 8
            const val SEEK_START = 9
            const val RESTART = 10
            const val FAST_FORWARD=15
            const val ON_WINDOW_FOCUS_CHANGE = 12
            const val SET_PLAYER_OPTION_ENABLE = 11
        }
    }

    fun performDoubleClick() {
        // Playing pauses and shows a toast; every other state, including Buffing, Error, Complete
        // and null, resumes.
        if(playerViewState.value == IPlayerControllerView.PlayViewState.Playing){
            pause()
            PlayerToastUtil.showToast(getApplication(), "已暂停")
        }else{
            resume()
        }
    }

    fun performPlayButtonClick() {
        // Buffing and Playing both pause, Error restarts with resetPosition false, Complete with
        // true, and a null state does nothing.
        when (playerViewState.value) {
            IPlayerControllerView.PlayViewState.Buffing -> {
                pause()
            }
            IPlayerControllerView.PlayViewState.Playing -> {
                pause()
            }
            IPlayerControllerView.PlayViewState.Pause -> {
                resume()
            }
            is IPlayerControllerView.PlayViewState.Error -> {
                restart(false)
            }
            IPlayerControllerView.PlayViewState.Complete -> {
                restart(true)
            }
            null -> {}
        }
    }

    fun performSwitchVideoButtonClick() {
        // Toggles within each layout pair, so VIDEO_LARGE_DOC_SMALL and VIDEO_LARGE_DOC_OFF swap,
        // DOC_LARGE_VIDEO_OFF becomes DOC_LARGE_VIDEO_SMALL, and any other value, including null,
        // becomes DOC_LARGE_VIDEO_OFF.
        docType?.apply {
            value = when (value) {
                VideoDocType.DOC_LARGE_VIDEO_OFF -> VideoDocType.DOC_LARGE_VIDEO_SMALL
                VideoDocType.VIDEO_LARGE_DOC_SMALL -> VideoDocType.VIDEO_LARGE_DOC_OFF
                VideoDocType.VIDEO_LARGE_DOC_OFF -> VideoDocType.VIDEO_LARGE_DOC_SMALL
                else -> VideoDocType.DOC_LARGE_VIDEO_OFF
            }
        }
    }

    fun performCloseSmallWindowButtonClick() {
        docType?.apply {
            // Only VIDEO_LARGE_DOC_SMALL keeps the video large; every other value, including null,
            // falls back to DOC_LARGE_VIDEO_OFF.
            value = when (value) {
                VideoDocType.VIDEO_LARGE_DOC_SMALL -> VideoDocType.VIDEO_LARGE_DOC_OFF
                else -> VideoDocType.DOC_LARGE_VIDEO_OFF
            }
        }
    }

    public fun restart(resetPosition: Boolean) {
        // The Boolean is boxed into Message.obj, not an arg field.
        eventHandler?.obtainMessage(PlayerViewActionType.RESTART, resetPosition)?.sendToTarget()
    }

    fun play(index: Int, resetPosition: Boolean) {
        // The index travels in arg1, arg2 is always 0, and resetPosition goes in obj.
        eventHandler?.obtainMessage(
            PlayerViewActionType.PLAY,
            index,
            0,
            resetPosition
        )?.sendToTarget()
    }

    fun fastForward(enable: Boolean) {
        eventHandler?.obtainMessage(PlayerViewActionType.FAST_FORWARD,enable)?.sendToTarget()
    }


    fun pause() {
        eventHandler?.obtainMessage(PlayerViewActionType.PAUSE)?.sendToTarget()
    }

    fun resume() {
        eventHandler?.obtainMessage(PlayerViewActionType.RESUME)?.sendToTarget()
    }


    fun startSeek() {
        eventHandler?.obtainMessage(PlayerViewActionType.SEEK_START)?.sendToTarget()
    }

    fun seek(position: Long) {
        // The Long position is boxed into obj, so the handler must cast obj rather than read arg1.
        eventHandler?.obtainMessage(PlayerViewActionType.SEEK, position)?.sendToTarget()
    }

    fun setPlaybackSpeed(speed:Float){
        eventHandler?.obtainMessage(PlayerViewActionType.SET_PLAYBACK_SPEED,speed)?.sendToTarget()
    }
    fun onWindowFocusChange(focus:Boolean){
        eventHandler?.obtainMessage(PlayerViewActionType.ON_WINDOW_FOCUS_CHANGE,focus)?.sendToTarget()
    }

    /**
     * Each call adds new observers, so binding the same view twice delivers every update twice;
     * LiveData also replays the current values once the owner is active.
     */
    fun addPlayerControllerView(
        lifecycleOwner: LifecycleOwner,
        controllerView: IPlayerControllerView
    ) {
        playItem.observe(lifecycleOwner, {
            controllerView.onShowVideoInfo(it)
        })
        playerViewState.observe(lifecycleOwner, {
            controllerView.onShowPlayingState(it)
        })
        duration.observe(lifecycleOwner, {
            controllerView.onShowDuration(it)
        })
        position.observe(lifecycleOwner, {
            controllerView.onPlayProgressUpdate(it)
        })
        bufferPercent.observe(lifecycleOwner, {
            controllerView.onBufferingUpdate(it)
        })
        toastMessage.observe(lifecycleOwner, {
            // Setting the empty string below triggers this observer again, and this check stops a
            // second toast and an endless loop.
            if (it.isNullOrEmpty()) return@observe
            controllerView.onShowToast(it)
            // Clear the message so it is shown only once
            toastMessage.value = ""
        })
        videoSize.observe(lifecycleOwner,{
            controllerView.onVideoSizeChange(it.first,it.second)
        })

        // Attached only if docType was assigned before this call.
        docType?.observe(lifecycleOwner, {
            controllerView.onDocVideoModeChange(it)
        })

    }
}

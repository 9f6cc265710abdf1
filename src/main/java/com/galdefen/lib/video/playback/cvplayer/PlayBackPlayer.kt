/*
 * Actions from the controls arrive as Messages on a main-thread Handler placed in the view model
 * and are dispatched by handleAction. Player callbacks and a half-second progress loop send view
 * events through a second main-thread Handler. play(index) selects an entry of the list given to
 * setPlayerList, so that list must be set first; an index outside it is ignored. The current
 * index, completed, seeking, and the chat with its count of shown messages are shared across these
 * paths. destroy stops the loop, writes the record, releases the player and detaches from the view
 * model.
 */
package com.galdefen.lib.video.playback.cvplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.SurfaceView
import android.view.View
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.lib.video.livechat.LiveChat
import com.galdefen.lib.video.playback.PlayerControllerViewModel
import com.galdefen.lib.video.playback.PlayerControllerViewModel.PlayerViewActionType
import com.galdefen.lib.video.playback.bokecc.BokeccDocView
import com.galdefen.lib.video.playback.bokecc.BokeccLiveRecordDataSource
import com.galdefen.lib.video.playback.cvplayer.CVPlayerViewManager.PlayerViewEvent
import com.galdefen.lib.video.playback.cvplayer.entity.CVPlayInfo
import com.galdefen.lib.video.playback.cvplayer.entity.ICVPlayId
import com.galdefen.lib.video.playback.cvplayer.entity.ICVPlayRecord
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.video.VideoSize
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import timber.log.Timber

/**
 * Lesson replay on ExoPlayer. Takes the controls' actions from [PlayerControllerViewModel.eventHandler]
 * and reports states and progress back through [CVPlayerViewManager]. A video starts where its
 * play record left it (from the start once completed); the record is written when playback
 * pauses, completes or the player is destroyed. The record's chat reaches the danmu view as the
 * position passes each message's time; a seek back before a shown message clears the view, which
 * then fills again up to the new position.
 */
class PlayBackPlayer(
    private val context: Context,
    dataSourceFactory: OkHttpDataSourceFactory,
    private val okHttpClient: OkHttpClient,
    private val videoRecordDao: VideoRecordDao,
    videoView: View,
    private val docView: BokeccDocView,
    private val danmuView: IDanmuView,
    private val playerControllerViewModel: PlayerControllerViewModel
) : Player.Listener {

    /**
     * Media is loaded through a DefaultDataSource that wraps the given OkHttp factory for network
     * URIs.
     */
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context)
        .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, dataSourceFactory)))
        .build()
    /**
     * Carries view events to CVPlayerViewManager on the main thread and also runs progressTask.
     */
    private val viewEvents = Handler(Looper.getMainLooper(), CVPlayerViewManager(playerControllerViewModel))
    private val playList = mutableListOf<CVPlayInfo>()
    /**
     * -1 until the first valid play, so saveRecord does nothing before then.
     */
    private var index = -1
    /**
     * Furthest position reached in the current video, kept in its record.
     */
    private var maxWatchPosition = 0L
    private var completed = false
    private var seeking = false
    private var chat = emptyList<Pair<Long, LiveChat>>()
    /**
     * How many leading messages of chat are already on the danmu view.
     */
    private var chatShown = 0
    private var chatLoad: Disposable? = null

    /**
     * Each tick updates the furthest position, shows due chat and reports progress and buffering,
     * then reposts itself after 500 ms. During a seek it only reposts, so the bar is left to the
     * user.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            if (!seeking) {
                val position = exoPlayer.currentPosition
                maxWatchPosition = maxOf(maxWatchPosition, position)
                showChat(position)
                viewEvents.obtainMessage(PlayerViewEvent.ON_PROGRESS_UPDATING, position.toInt(), duration().toInt()).sendToTarget()
                viewEvents.obtainMessage(PlayerViewEvent.ON_BUFFERING_UPDATE, exoPlayer.bufferedPercentage, 0).sendToTarget()
            }
            viewEvents.postDelayed(this, 500)
        }
    }

    /**
     * A video surface is attached only when videoView is a SurfaceView. The saved speed is
     * applied, and the view model's actions are routed to handleAction.
     */
    init {
        (videoView as? SurfaceView)?.let { exoPlayer.setVideoSurfaceView(it) }
        exoPlayer.addListener(this)
        exoPlayer.setPlaybackSpeed(PlayerSettings.getPlayBackSpeed(context))
        playerControllerViewModel.eventHandler = Handler(Looper.getMainLooper()) { handleAction(it) }
    }

    fun setPlayerList(list: List<CVPlayInfo>) {
        playList.clear()
        playList.addAll(list)
    }

    fun play(index: Int) {
        play(index, false)
    }

    private fun play(index: Int, resetPosition: Boolean) {
        if (index !in playList.indices) return
        // The outgoing video's record is written unless it completed, because completion already
        // wrote it.
        if (this.index in playList.indices && !completed) saveRecord()
        this.index = index
        val info = playList[index]
        val record = videoRecordDao.queryPlayRecord(info)
        val start = if (resetPosition) 0 else resumePosition(record)
        maxWatchPosition = start
        completed = false
        // Danmu is cleared and the chat state reset, so nothing from the previous video stays on
        // screen or is counted.
        danmuView.onClearDanmu()
        danmuView.onDanmuEnable(true)
        danmuView.onSetUserId(getUserManager(context).user?.id?.toString() ?: "")
        chat = emptyList()
        chatShown = 0
        // Disposing the previous load keeps a late result for the old video from replacing chat.
        chatLoad?.dispose()
        chatLoad = BokeccLiveRecordDataSource.chat(info.playUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ chat = it }, { Timber.tag("直播回放").e(it, "获取回放聊天失败") })
        exoPlayer.setMediaItem(MediaItem.fromUri(info.playUrl), start)
        exoPlayer.prepare()
        exoPlayer.play()
        viewEvents.obtainMessage(PlayerViewEvent.ON_SHOW_PREPARING, PlayItem(info.title, start, record?.duration ?: 0)).sendToTarget()
        // Removed before posting, so switching videos leaves exactly one progress loop.
        viewEvents.removeCallbacks(progressTask)
        viewEvents.post(progressTask)
    }

    private fun handleAction(msg: Message): Boolean {
        when (msg.what) {
            // arg1 is the list index; obj true starts from 0 instead of the record's position.
            PlayerViewActionType.PLAY -> play(msg.arg1, msg.obj as? Boolean ?: false)
            PlayerViewActionType.PAUSE -> {
                // Checking playWhenReady means a repeated pause writes no second record.
                if (exoPlayer.playWhenReady) {
                    exoPlayer.pause()
                    saveRecord()
                }
            }
            PlayerViewActionType.RESUME -> resume()
            PlayerViewActionType.SEEK_START -> seeking = true
            PlayerViewActionType.SEEK -> {
                seeking = false
                (msg.obj as? Number)?.let { exoPlayer.seekTo(it.toLong()) }
                // Running a tick at once moves the view and the chat to the new position. The loop
                // is then rescheduled so no second tick follows immediately.
                progressTask.run()
                viewEvents.removeCallbacks(progressTask)
                viewEvents.postDelayed(progressTask, 500)
            }
            PlayerViewActionType.RESTART -> {
                // obj true restarts from 0; otherwise playback resumes where it is.
                if (msg.obj == true) exoPlayer.seekTo(0)
                resume()
            }
            PlayerViewActionType.SET_PLAYBACK_SPEED -> (msg.obj as? Float)?.let { exoPlayer.setPlaybackSpeed(it) }
            // obj true plays at 2x; false returns to the saved speed rather than to 1x.
            PlayerViewActionType.FAST_FORWARD -> exoPlayer.setPlaybackSpeed(
                if (msg.obj == true) 2f else PlayerSettings.getPlayBackSpeed(context)
            )
        }
        return true
    }

    private fun resume() {
        // An ended video starts over from 0, and an idle player, as after an error, is prepared
        // again before playing.
        when (exoPlayer.playbackState) {
            Player.STATE_ENDED -> exoPlayer.seekTo(0)
            Player.STATE_IDLE -> exoPlayer.prepare()
        }
        completed = false
        exoPlayer.play()
    }

    private fun showChat(position: Long) {
        // Assumes chat is in time order. With times 1000, 3000 and 5000 and two shown, a move to
        // 2000 finds 3000 > 2000: the view is cleared, the count reset, and only 1000 is shown
        // again.
        if (chatShown > 0 && chat[chatShown - 1].first > position) {
            danmuView.onClearDanmu()
            chatShown = 0
        }
        val due = chat.drop(chatShown).takeWhile { it.first <= position }
        if (due.isEmpty()) return
        danmuView.onRenderDanmu(due.map { it.second })
        chatShown += due.size
    }

    /**
     * Until the duration is known the player reports TIME_UNSET, which becomes 0 here.
     */
    private fun duration(): Long = exoPlayer.duration.let { if (it == C.TIME_UNSET) 0 else it }

    private fun saveRecord() {
        if (index !in playList.indices) return
        val duration = duration()
        // A completed video is saved at its full duration.
        val position = if (completed) duration else exoPlayer.currentPosition
        maxWatchPosition = maxOf(maxWatchPosition, position)
        videoRecordDao.updatePlayRecord(PlayRecord(playList[index], position, duration, maxWatchPosition, completed))
    }

    private fun postState(state: IPlayerControllerView.PlayViewState) {
        viewEvents.obtainMessage(PlayerViewEvent.ON_SHOW_PLAYER_STATE_CHANGE, state).sendToTarget()
    }

    /**
     * Order matters: Ended wins, then a paused player shows Pause even while buffering, then
     * buffering, then playing.
     */
    private fun currentState(): IPlayerControllerView.PlayViewState = when {
        exoPlayer.playbackState == Player.STATE_ENDED -> IPlayerControllerView.PlayViewState.Complete
        !exoPlayer.playWhenReady -> IPlayerControllerView.PlayViewState.Pause
        exoPlayer.playbackState == Player.STATE_BUFFERING -> IPlayerControllerView.PlayViewState.Buffing
        else -> IPlayerControllerView.PlayViewState.Playing
    }

    /**
     * Reaching the end marks the video completed and writes the record. Idle is not posted, so an
     * Error from onPlayerError stays on screen.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            completed = true
            saveRecord()
        }
        if (playbackState != Player.STATE_IDLE) postState(currentState())
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (exoPlayer.playbackState != Player.STATE_IDLE) postState(currentState())
    }

    override fun onPlayerError(error: PlaybackException) {
        postState(IPlayerControllerView.PlayViewState.Error("播放出错（${error.errorCodeName}）"))
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        viewEvents.obtainMessage(PlayerViewEvent.ON_VIDEO_SIZE_CHANGE, videoSize.width, videoSize.height).sendToTarget()
    }

    /**
     * Callbacks go first so the progress loop stops before release. The record is written unless
     * completion already did it, and the view model's handler is cleared so later actions do not
     * reach the released player.
     */
    fun destroy() {
        viewEvents.removeCallbacksAndMessages(null)
        chatLoad?.dispose()
        if (!completed) saveRecord()
        exoPlayer.removeListener(this)
        exoPlayer.release()
        playerControllerViewModel.eventHandler = null
    }

    companion object {
        /**
         * Where a video starts: from the start without a record, once completed or watched to
         * its end; otherwise where it was left.
         */
        fun resumePosition(record: ICVPlayRecord?): Long {
            // A duration of 600000 with position 600000 returns 0, and position 300000 returns
            // 300000. With duration 0 the range 1..position is empty, so the saved position is
            // kept.
            if (record == null || record.isCompleted) return 0
            val position = record.currentPosition
            if (position <= 0 || record.duration in 1..position) return 0
            return position
        }
    }

    /**
     * Delegating ICVPlayId to the play info makes the record also the video's id, as
     * VideoRecordDao expects.
     */
    private class PlayRecord(
        id: ICVPlayId,
        override val currentPosition: Long,
        override val duration: Long,
        override val maxWatchPosition: Long,
        override val isCompleted: Boolean
    ) : ICVPlayRecord, ICVPlayId by id
}

/*
 * Plays a single video full screen from the URL, title and id passed in through start. Playback
 * position lives in the position field: the player's record DAO writes it and reads it back,
 * onSaveInstanceState saves it, and onCreate restores it after the activity is recreated. The
 * player is built lazily in onResume, only once per instance, and released in onDestroy.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galdefen.lib.video.vod.cvplayer.VideoRecordDao
import com.galdefen.lib.video.vod.cvplayer.VodPlayer
import com.galdefen.lib.video.vod.cvplayer.entity.CVPlayInfo
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayId
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayRecord
import com.galdefen.lib.video.vod.cvplayer.playerview.CVFullScreenPlayerView

class WritingVideoActivity : AppCompatActivity() {
    private lateinit var cvFullScreenPlayerView: CVFullScreenPlayerView
    private var player: VodPlayer? = null
    /**
     * Set in onCreate from the launch extras; a missing extra becomes an empty string rather than
     * null.
     */
    private lateinit var playerUrl: String
    private lateinit var videoTitle: String
    private lateinit var videoId: String
    /**
     * Playback position, 0 on a fresh launch; shared by the DAO below and the saved-state bundle.
     */
    private var position = 0L

    companion object {
        private const val POSITION = "position"
        private const val TITLE = "title"
        private const val PLAY_URL = "play_url"
        private const val VIDEO_ID = "video_id"

        /**
         * The keys here are the ones onCreate reads back, so a caller must use start or those same
         * extra names.
         */
        fun start(context: Context, url: String, title: String, videoId: String) {
            context.startActivity(
                Intent(
                    context,
                    WritingVideoActivity::class.java
                ).putExtra(PLAY_URL, url)
                    .putExtra(TITLE, title).putExtra(VIDEO_ID, videoId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerUrl = intent.getStringExtra(PLAY_URL) ?: ""
        videoTitle = intent.getStringExtra(TITLE) ?: ""
        videoId = intent.getStringExtra(VIDEO_ID) ?: ""
        // Saved state exists only after the activity was recreated, so a fresh launch keeps
        // position at 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getLong(POSITION)
        }
        cvFullScreenPlayerView = CVFullScreenPlayerView(this, false, false)
        cvFullScreenPlayerView.setPlayerViewClickListener { onBackPressed() }
        setContentView(cvFullScreenPlayerView)
    }

    override fun onResume() {
        super.onResume()
        // Posting to the view defers building the player until the view has been handed to
        // setContentView and the queued runnable runs. The null check stops a second player being
        // built on later resumes.
        cvFullScreenPlayerView.post {
            if (null == player) {
                player = VodPlayer.Builder(this)
                    .setVideoRecordDao(object : VideoRecordDao {
                        override fun updatePlayRecord(playRecord: ICVPlayRecord?): Boolean {
                            // Keeps the activity's copy of the position current, so
                            // onSaveInstanceState can store it.
                            playRecord?.let { position = it.currentPosition }
                            return true
                        }

                        // Always answers with the stored position, whatever id is asked for, with
                        // zero duration, zero max-watch position and not completed.
                        override fun queryPlayRecord(icvPlayerInfo: ICVPlayId?): ICVPlayRecord {
                            return object : ICVPlayRecord {
                                override fun getCurrentPosition() = position
                                override fun getDuration() = 0L
                                override fun getMaxWatchPosition() = 0L
                                override fun isCompleted() = false
                            }
                        }
                    })
                    .build()
                player?.setVideoView(cvFullScreenPlayerView)
                player?.setPlayerList(listOf(CVPlayInfo(videoTitle, videoId, playerUrl)))
                // Index 0 is the only entry in the one-item list set above.
                player?.play(0)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(POSITION, position)
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.destroy()
    }
}

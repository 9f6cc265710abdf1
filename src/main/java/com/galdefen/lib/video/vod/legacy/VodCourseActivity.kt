/*
 * Plays one on-demand lesson video full screen once the view model grants permission, and
 * otherwise shows a panel for copying a teacher's WeChat id. The view model's permission live data
 * drives the whole screen: each emission swaps between the player and the WeChat panel, and Allow
 * builds or reuses the player. defaultPosition is shared state. It is seeded from the intent or
 * saved state, handed to the player through the record DAO's query, and overwritten by every
 * progress report the player sends back. Lifecycle callbacks forward resume, pause and stop to the
 * lesson statistics event once the lesson has loaded.
 */
package com.galdefen.lib.video.vod.legacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject
import com.galdefen.android.framework.net.OkhttpHttpsUtil
import com.galdefen.android.framework.util.copyToClipboard
import com.galdefen.android.framework.util.startWeChat
import com.galdefen.lib.video.CourseApiService
import com.galdefen.lib.video.VodDetail
import com.galdefen.lib.video.datastatstics.LessonRecordEvent
import com.galdefen.lib.video.datastatstics.LessonType
import com.galdefen.lib.video.datastatstics.LessonUtil
import com.galdefen.lib.video.vod.cvplayer.VideoRecordDao
import com.galdefen.lib.video.vod.cvplayer.VodPlayer
import com.galdefen.lib.video.vod.cvplayer.entity.CVPlayInfo
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayId
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayRecord
import com.galdefen.lib.video.vod.cvplayer.playerview.AbstractPlayerView
import com.galdefen.lib.video.vod.cvplayer.playerview.CVFullScreenPlayerView
import okhttp3.OkHttpClient
import kotlin.math.abs

private const val LOG_TAG:String = "点播视频课程"

class VodCourseActivity : AppCompatActivity() {

    /**
     * Built lazily on the first Allow emission and reused on later ones, so repeated permission
     * results don't create extra players; it is released in onDestroy.
     */
    private var player: VodPlayer? = null
    private var lessonRecordEvent: LessonRecordEvent? = null
    private lateinit var vodViewModel: VodCourseViewModel
    private var courseId: String = ""
    private var lessonId: String = ""
    /**
     * Playback offset in milliseconds, matching the 1500 ms end-of-video window used when progress
     * is reported.
     */
    private var defaultPosition = 0

    companion object {

        private const val COURSE_ID = "course_id"
        private const val LESSON_ID = "lessonId"
        private const val POSITION = "position"


        /**
         * The position extra becomes the initial defaultPosition, so it is the offset playback
         * resumes from.
         */
        fun start(context: Context, courseId: String, lessonId: String, position: Int) {
            val intent = Intent(context, VodCourseActivity::class.java)
            intent.putExtra(COURSE_ID, courseId)
            intent.putExtra(LESSON_ID, lessonId)
            intent.putExtra(POSITION, position)
            context.startActivity(intent)
        }

    }



    /**
     * The view model must exist before initView, which observes it, and setContentView must run
     * first so that the findViewById lookups there succeed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams(savedInstanceState)
        vodViewModel = ViewModelProvider(this).get(VodCourseViewModel::class.java)
        setContentView(R.layout.vodl_vod_course_activity)
        initView()

        // 数据统计
        LessonUtil.getLessonAsync(application, courseId, lessonId) {
            // The event is created only once the lesson arrives, and not once the screen is
            // destroyed. Until then, the resume, pause and stop calls are no-ops.
            if (it != null && !isDestroyed) {
                lessonRecordEvent = LessonRecordEvent(it, LessonType.VOD)
                lessonRecordEvent?.start()
            }
        }
    }

    private fun initParams(savedInstanceState: Bundle?) {
        // Missing ids fall back to "0", so the later requests always receive a non-null id.
        courseId = intent.getStringExtra(COURSE_ID) ?: "0"
        lessonId = intent.getStringExtra(LESSON_ID) ?: "0"
        defaultPosition = intent.getIntExtra(POSITION, 0)
        // A saved position overrides the intent's, so a recreated screen resumes where playback
        // last reported rather than at the original start offset.
        savedInstanceState?.let {
            defaultPosition = it.getInt(POSITION)
        }
    }

    private fun initView() {
        findViewById<CVFullScreenPlayerView>(R.id.full_screen_player_view)
            .setPlayerViewClickListener(object : AbstractPlayerView.OnPlayerViewClickListener {
                override fun onBackPressed(v: View) {
                    this@VodCourseActivity.onBackPressed()
                }

            })

        findViewById<StateFrameLayout>(R.id.state_frame).setOnReloadListener {
            vodViewModel.getVodUrl(courseId, lessonId)
        }

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            this@VodCourseActivity.onBackPressed()
        }

        // The state frame is registered as an observer of the same data, so it reacts to every
        // emission alongside the handler below.
        vodViewModel.vodPermissionLiveData.observe(this, findViewById<StateFrameLayout>(R.id.state_frame))

        vodViewModel.vodPermissionLiveData.observe(this,
            Observer { data ->
                findViewById<ImageView>(R.id.back_button).visibility = View.VISIBLE
                // With no payload, only the back button changes and the current layout stays.
                data.data?.let {
                    if (it is VodPermission.Allow) {
                        joinWechatView.visibility = View.GONE
                        findViewById<CVFullScreenPlayerView>(R.id.full_screen_player_view).visibility =
                            View.VISIBLE
                        findViewById<ImageView>(R.id.back_button).visibility = View.GONE
                        // Each Allow emission sets the play list again and restarts playback on
                        // the same player.
                        startPlay(it.vodDetail)
                    } else if (it is VodPermission.Denied) {
                        joinWechatView.visibility = View.VISIBLE
                        findViewById<CVFullScreenPlayerView>(R.id.full_screen_player_view).visibility =
                            View.GONE
                        bindJoinWechatView(it.salesWeChat)
                    }
                }
            })
    }

    /**
     * Looked up again on each access instead of being cached.
     */
    val joinWechatView: View
        get() = findViewById(R.id.join_teacher_wechat_parent)

    private fun bindJoinWechatView(salesWeChat: CourseApiService.SalesWeChat) {

        findViewById<TextView>(R.id.join_teacher_wechat_button).setOnClickListener {
            // Copies the id before opening WeChat so the user can paste it there, then records the
            // button click.
            it.context.copyToClipboard(salesWeChat.wechat)
            it.context.startWeChat()
            DataStatistics.getInstance().track("AppButtonClick", JsonObject().apply {
                addProperty("page_title", "申请回放权限")
                addProperty("button_name", "复制老师微信")
            })
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the latest reported position so recreation resumes from it.
        outState.putInt(POSITION, defaultPosition)
    }

    override fun onResume() {
        super.onResume()
        lessonRecordEvent?.resume()
        // Requests again on every resume until the permission data has loaded successfully;
        // because onResume follows onCreate, this also makes the first request.
        if (vodViewModel.vodPermissionLiveData.isLoadSuccess().not()) {
            vodViewModel.getVodUrl(courseId, lessonId)
        }
    }

    private fun startPlay(vodDetail: VodDetail) {
        if (player == null) {
            player = VodPlayer.Builder(this)
                .setOkHttpClient(OkHttpClient.Builder().also { OkhttpHttpsUtil.configHttps(it) }
                    .build())
                .setVideoRecordDao(object : VideoRecordDao {
                    override fun updatePlayRecord(playRecord: ICVPlayRecord?): Boolean {
                        // A null record is ignored, but true is still returned.
                        playRecord?.let {
                            //处理播放进度上报,播放完毕前1.5S以内，播放结束，进度置为0
                            val lastSubDuration =
                                abs(it.duration - it.currentPosition) < 1500
                            val currentPosition = if (lastSubDuration) 0 else it.currentPosition.toInt()
                            // Updating the shared field makes both onSaveInstanceState and
                            // queryPlayRecord see the newest position.
                            defaultPosition = currentPosition
                            vodViewModel.uploadProgress(
                                courseId,
                                lessonId,
                                currentPosition.toLong(),
                                it.duration
                            )
                        }
                        return true
                    }

                    // The id is ignored; only the current position carries data, and duration, max
                    // watch position and completion are fixed at 0, 0 and false.
                    override fun queryPlayRecord(id: ICVPlayId): ICVPlayRecord = object :
                        ICVPlayRecord {
                        override fun getCurrentPosition(): Long = defaultPosition.toLong()

                        override fun getDuration(): Long = 0

                        override fun getMaxWatchPosition(): Long = 0

                        override fun isCompleted(): Boolean = false
                    }

                }).build()
            player?.setVideoView(findViewById(R.id.full_screen_player_view))
        }
        // Replaces the list with this single lesson each time, so a new Allow result always plays
        // the latest video URL.
        player?.setPlayerList(listOf(CVPlayInfo("", lessonId, vodDetail.videourl)))
        player?.play(0)
    }

    override fun onPause() {
        super.onPause()
        lessonRecordEvent?.pause()
    }

    /**
     * The player is released before the statistics event stops; the event is still null if the
     * lesson never arrived.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.destroy()
        lessonRecordEvent?.stop()
    }

}

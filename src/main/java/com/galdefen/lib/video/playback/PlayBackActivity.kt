/*
 * Plays back a recorded lesson. It reads the course, lesson, title and start position, then asks
 * PlaybackCourseViewModel whether playback is allowed. It either starts PlayBackPlayer on the
 * recording or shows a panel for adding the teacher on WeChat. The video surface and the document
 * view are moved between one large container and two small draggable ones, according to the
 * document layout type and orientation. Full-screen changes resize the large container and swap
 * the controller fragment. Progress flows back through an in-activity record store that keeps
 * position and reports it to the view model, and chat messages flow into the live chat layout.
 */
package com.galdefen.lib.video.playback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.edu.todo.ielts.framework.views.NoticeDialog
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.statistics.DataStatistics
import com.galdefen.android.framework.util.copyToClipboard
import com.galdefen.android.framework.util.startWeChat
import com.galdefen.lib.video.CourseApiService
import com.galdefen.lib.video.PlaybackDetail
import com.galdefen.lib.video.VideoOkHttpClientFactory
import com.galdefen.lib.video.livechat.LiveChat
import com.galdefen.lib.video.livechat.LiveChatVerticalLayout
import com.galdefen.lib.video.playback.bokecc.BokeccDocView
import com.galdefen.lib.video.playback.bokecc.BokeccLiveRecordDataSource
import com.galdefen.lib.video.playback.cvplayer.IDanmuView
import com.galdefen.lib.video.playback.cvplayer.IPlayerControllerView
import com.galdefen.lib.video.playback.cvplayer.OrientationHelper
import com.galdefen.lib.video.playback.cvplayer.PlayBackPlayer
import com.galdefen.lib.video.playback.cvplayer.VideoRecordDao
import com.galdefen.lib.video.playback.cvplayer.entity.CVPlayInfo
import com.galdefen.lib.video.playback.cvplayer.entity.ICVPlayId
import com.galdefen.lib.video.playback.cvplayer.entity.ICVPlayRecord
import com.galdefen.lib.video.playback.cvplayer.util.PlayerNetworkUtil
import com.galdefen.lib.video.PlayerToastUtil
import com.galdefen.lib.video.playback.cvplayer.view.SurfaceViewWrapper
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.gson.JsonObject
import kotlin.math.abs

/**
 * Moves the view into newParent at index, filling it and centred. When the view is already a child
 * of newParent nothing changes, even if the index or layout params differ.
 */
fun View.setParent(newParent: FrameLayout, index: Int = 0) {

    if (parent != newParent) {
        (parent as? ViewGroup)?.removeView(this)

        newParent.addView(
            this, index, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
    }
}

private const val LOG_TAG = "直播回放"

/**
 * Intent extra keys; POSITION also keys the saved instance state.
 */
private const val COURSE_ID = "course_id"
private const val LESSON_ID = "lesson_id"
private const val POSITION = "position"
private const val TITLE = "title"

class PlayBackActivity : AppCompatActivity() {
    companion object {
        /**
         * Passes all four values as extras, which initParams reads back.
         */
        @JvmStatic
        fun start(context: Context, courseId: String, lessonId: String, title: String, position: Long) {
            context.startActivity(
                Intent(context, PlayBackActivity::class.java)
                    .putExtra(COURSE_ID, courseId)
                    .putExtra(LESSON_ID, lessonId)
                    .putExtra(TITLE, title)
                    .putExtra(POSITION, position)
            )
        }
    }

    private var orientationHelper: OrientationHelper? = null

    internal lateinit var playbackViewModel: PlaybackCourseViewModel
    private lateinit var playerControllerViewModel: PlayerControllerViewModel

    /**
     * Built once, in initPlayer, and released in onDestroy.
     */
    private var playBackPlayer: PlayBackPlayer? = null

    /**
     * This and surfaceViewWrapper are created in initView before initPlayer runs, and initPlayer
     * dereferences both with !!.
     */
    private var docView: BokeccDocView? = null

    private var surfaceViewWrapper: SurfaceViewWrapper? = null

    private var noticeDialog: NoticeDialog? = null

    internal var courseId: String = ""
    internal var lessonId: String = ""
    private var courseTitle: String = ""

    /**
     * The resume point handed to the player through videoRecordDao. It is overwritten by each
     * progress update and kept across re-creation through onSaveInstanceState.
     */
    internal var position: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams(savedInstanceState)

        playbackViewModel = ViewModelProvider(this).get(PlaybackCourseViewModel::class.java)

        playerControllerViewModel = ViewModelProvider(this).get(PlayerControllerViewModel::class.java)
        // Hands the controller view model the very same LiveData object, so both view models see
        // one document layout type.
        playerControllerViewModel.docType = playbackViewModel.videoDocTypeLiveData

        // The layout must be set before initView, which looks up its views by id.
        setContentView(R.layout.pb_play_back_activity)
        orientationHelper = OrientationHelper(this)
        initView()
    }

    /**
     * A saved state's position wins over the intent's, so re-creation resumes where playback last
     * reported. Missing string extras become empty strings.
     */
    private fun initParams(savedInstanceState: Bundle?) {
        courseId = intent.getStringExtra(COURSE_ID) ?: ""
        lessonId = intent.getStringExtra(LESSON_ID) ?: ""
        courseTitle = intent.getStringExtra(TITLE) ?: ""
        position = intent.getLongExtra(POSITION, 0)
        if (savedInstanceState != null) {
            position = savedInstanceState.getLong(POSITION)
        }
    }

    @Suppress("CascadeIf")
    fun initView() {
        surfaceViewWrapper = SurfaceViewWrapper(this)
        docView = BokeccDocView(this)

        // Must follow the two lines above, because initPlayer hands surfaceViewWrapper's view and
        // docView to the player with !!.
        initPlayer()

        val titleTextView = findViewById<TextView>(R.id.course_title)
        titleTextView.text = courseTitle

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            onBackPressed()
        }

        val stateFrameLayout = findViewById<StateFrameLayout>(R.id.state_frame)
        // Retrying just repeats the permission request; the observers below react to the new
        // result.
        stateFrameLayout.setOnReloadListener {
            playbackViewModel.getPlaybackParams(courseId, lessonId)
        }

        findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).disableWelcomeMessage()

        // play back permission
        playbackViewModel.playbackPermissionLiveData.observe(this, stateFrameLayout)
        // Results with no data are ignored here. Allow shows the content and starts playback, and
        // Denied hides the content and shows the WeChat panel.
        playbackViewModel.playbackPermissionLiveData.observe(this, Observer {
            it.data?.let { playbackPermission ->
                if (playbackPermission is PlaybackPermission.Allow) {
                    joinWechatView.visibility = View.GONE
                    val contentParent = findViewById<LinearLayout>(R.id.content_parent)
                    contentParent.visibility = View.VISIBLE
                    startPlay(playbackPermission.playback)

                } else if (playbackPermission is PlaybackPermission.Denied) {
                    joinWechatView.visibility = View.VISIBLE
                    val contentParent = findViewById<LinearLayout>(R.id.content_parent)
                    contentParent.visibility = View.GONE
                    bindJoinWechatView(playbackPermission.salesWeChat)
                }

            }
        })

        // 全屏切换
        playbackViewModel.isFullScreenLiveData.observe(this, Observer { isFullScreen ->
            orientationHelper?.setFullScreen(isFullScreen)
            // Full screen hides the top container and lets the large container fill the screen;
            // leaving it restores a height based on the shorter screen side. Each change replaces
            // the controller fragment with the matching kind.
            if (isFullScreen) {
                findViewById<LinearLayout>(R.id.vertical_top_container).visibility = View.GONE
                findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).visibility = View.VISIBLE
                findViewById<DragFrameLayout>(R.id.full_screen_view_container).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                supportFragmentManager.beginTransaction()
                    .replace(R.id.player_controller_view_container, ControllerViewFragment.newInstance(true))
                    .commit()
            } else {
                findViewById<LinearLayout>(R.id.vertical_top_container).visibility = View.VISIBLE
                findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).visibility = View.VISIBLE

                val screenWidth: Int = resources.displayMetrics.widthPixels
                val screenHeight: Int = resources.displayMetrics.heightPixels
                // Using the shorter side keeps the result the same in either orientation. For a
                // 1080 by 2340 screen that is 1080 * 9 / 16 = 607.5, truncated to 607 pixels.
                val newVideoHeight = screenWidth.coerceAtMost(screenHeight) * 9.0 / 16

                findViewById<DragFrameLayout>(R.id.full_screen_view_container).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newVideoHeight.toInt())

                supportFragmentManager.beginTransaction()
                    .replace(R.id.player_controller_view_container, ControllerViewFragment.newInstance(false))
                    .commit()
            }
        })

        // video 和 doc 的切换
        playbackViewModel.videoDocTypeAndScreenState.observe(this, Observer { videoDoc ->
            val docType = videoDoc.first
            // The pair holds the document layout type and whether the screen is landscape.
            val isLandscape = videoDoc.second
            when (docType) {
                // Each SMALL case puts one view in the large container and the other in the small
                // container for the current orientation, showing that container and hiding the
                // other orientation's one.
                VideoDocType.DOC_LARGE_VIDEO_SMALL -> {
                    docView?.let { it.setParent(findViewById(R.id.full_screen_view_container)) }
                    findViewById<StableFrameLayout>(R.id.full_screen_small_container).visibility = if (isLandscape) View.VISIBLE else View.GONE
                    findViewById<StableFrameLayout>(R.id.portrait_small_container).visibility = if (!isLandscape) View.VISIBLE else View.GONE
                    if (isLandscape) {
                        surfaceViewWrapper?.view?.let { it.setParent(findViewById(R.id.full_screen_small_container)) }
                    } else {
                        surfaceViewWrapper?.view?.let { it.setParent(findViewById(R.id.portrait_small_container)) }
                    }
                }
                // The OFF cases only hide the small container for the current orientation. The
                // other container keeps its visibility, and the small view is not moved.
                VideoDocType.DOC_LARGE_VIDEO_OFF -> {
                    docView?.let { it.setParent(findViewById(R.id.full_screen_view_container)) }
                    if (isLandscape) findViewById<StableFrameLayout>(R.id.full_screen_small_container).visibility = View.GONE else findViewById<StableFrameLayout>(R.id.portrait_small_container).visibility = View.GONE
                }
                VideoDocType.VIDEO_LARGE_DOC_SMALL -> {
                    surfaceViewWrapper?.view?.let { it.setParent(findViewById(R.id.full_screen_view_container)) }
                    findViewById<StableFrameLayout>(R.id.full_screen_small_container).visibility = if (isLandscape) View.VISIBLE else View.GONE
                    findViewById<StableFrameLayout>(R.id.portrait_small_container).visibility = if (!isLandscape) View.VISIBLE else View.GONE

                    if (isLandscape) {
                        docView?.let { it.setParent(findViewById(R.id.full_screen_small_container)) }
                    } else {
                        docView?.let { it.setParent(findViewById(R.id.portrait_small_container)) }
                    }
                }
                VideoDocType.VIDEO_LARGE_DOC_OFF -> {
                    surfaceViewWrapper?.view?.let { it.setParent(findViewById(R.id.full_screen_view_container)) }
                    if (isLandscape) findViewById<StableFrameLayout>(R.id.full_screen_small_container).visibility = View.GONE else findViewById<StableFrameLayout>(R.id.portrait_small_container).visibility = View.GONE
                }
            }
        })

        // Swaps which view is large only while a small window is showing; in the OFF states a tap
        // does nothing.
        val toggleSmallAndLarge = {
            if (playbackViewModel.videoDocTypeLiveData.value == VideoDocType.VIDEO_LARGE_DOC_SMALL) {
                playbackViewModel.videoDocTypeLiveData.value = VideoDocType.DOC_LARGE_VIDEO_SMALL
            } else if (playbackViewModel.videoDocTypeLiveData.value == VideoDocType.DOC_LARGE_VIDEO_SMALL) {
                playbackViewModel.videoDocTypeLiveData.value = VideoDocType.VIDEO_LARGE_DOC_SMALL
            } else {
                // do nothing
            }
        }

        findViewById<StableFrameLayout>(R.id.full_screen_small_container).setOnClickListener {
            toggleSmallAndLarge()
        }
        findViewById<StableFrameLayout>(R.id.portrait_small_container).setOnClickListener {
            toggleSmallAndLarge()
        }

        // Forwards each reported video size pair to the surface wrapper.
        playerControllerViewModel.videoSize.observe(this, Observer {
            surfaceViewWrapper?.resetSize(it.first, it.second)
        })

        // Both close buttons, one per orientation, go through the same controller view model call.
        findViewById<ImageView>(R.id.portrait_small_window_close_button).setOnClickListener {
            playerControllerViewModel.performCloseSmallWindowButtonClick()
        }
        findViewById<ImageView>(R.id.full_screen_small_window_close_button).setOnClickListener {
            playerControllerViewModel.performCloseSmallWindowButtonClick()
        }

        // Remembers that the small window was closed by the code below rather than by the user, so
        // only that closing is undone. Trace: in VIDEO_LARGE_DOC_SMALL, a Complete state switches
        // to VIDEO_LARGE_DOC_OFF and sets the flag. The next playable state clears the flag and
        // restores VIDEO_LARGE_DOC_SMALL. A window the user closed leaves the flag false and stays
        // closed.
        var autoCloseSmallWindow = false
        playerControllerViewModel.playerViewState.observe(this, Observer {
            if (it is IPlayerControllerView.PlayViewState.Complete || it is IPlayerControllerView.PlayViewState.Error) {
                // 视频播放结束之后，关闭小窗口
                if (playbackViewModel.videoDocTypeLiveData.value == VideoDocType.VIDEO_LARGE_DOC_SMALL) {
                    playbackViewModel.videoDocTypeLiveData.value = VideoDocType.VIDEO_LARGE_DOC_OFF
                    autoCloseSmallWindow = true
                } else if (playbackViewModel.videoDocTypeLiveData.value == VideoDocType.DOC_LARGE_VIDEO_SMALL) {
                    playbackViewModel.videoDocTypeLiveData.value = VideoDocType.DOC_LARGE_VIDEO_OFF
                    autoCloseSmallWindow = true
                }
            } else {
                // 视频可以播放，重新显示小窗口
                if (autoCloseSmallWindow) {
                    autoCloseSmallWindow = false
                    if (playbackViewModel.videoDocTypeLiveData.value == VideoDocType.VIDEO_LARGE_DOC_OFF) {
                        playbackViewModel.videoDocTypeLiveData.value = VideoDocType.VIDEO_LARGE_DOC_SMALL
                    } else if (playbackViewModel.videoDocTypeLiveData.value == VideoDocType.DOC_LARGE_VIDEO_OFF) {
                        playbackViewModel.videoDocTypeLiveData.value = VideoDocType.DOC_LARGE_VIDEO_SMALL
                    }
                }
            }
        })
    }

    /**
     * Runs only while no player exists. The OkHttp client is shared between the ExoPlayer data
     * source factory and the player.
     */
    private fun initPlayer() {
        if (playBackPlayer == null) {
            val okhttpClient = VideoOkHttpClientFactory.okhttpClient
            val okHttpDataSourceFactory = OkHttpDataSourceFactory(okhttpClient, null)

            playBackPlayer = PlayBackPlayer(
                applicationContext,
                okHttpDataSourceFactory,
                okhttpClient,
                videoRecordDao,
                surfaceViewWrapper!!.view!!,
                docView!!,
                danmuView,
                playerControllerViewModel
            )
        }
    }

    /**
     * Keeps the player's progress in the position field.
     */
    private val videoRecordDao = object : VideoRecordDao {
        // Ignores id and always reports position as the current position, with zero duration, zero
        // maximum watch position and not completed.
        override fun queryPlayRecord(id: ICVPlayId): ICVPlayRecord? {
            return object : ICVPlayRecord {
                override val currentPosition: Long
                    get() = position
                override val duration: Long
                    get() = 0
                override val maxWatchPosition: Long
                    get() = 0
                override val isCompleted: Boolean
                    get() = false
            }
        }

        // Worked example: a duration of 60000 and a current position of 59000 differ by 1000,
        // which is under 1500, so position becomes 0. A current position of 30000 would be kept. A
        // null record is ignored, and the result is true either way.
        override fun updatePlayRecord(playRecord: ICVPlayRecord?): Boolean {
            playRecord?.let {
                // near the end counts as finished, so playback restarts from the beginning
                position = if (abs(it.duration - it.currentPosition) < 1500) 0 else it.currentPosition
                playbackViewModel.updateProgress(courseId, lessonId, position, it.duration)
            }
            return true
        }
    }

    /**
     * Routes the player's chat callbacks to the live chat layout; enabling or disabling the chat
     * overlay has no effect here.
     */
    private val danmuView = object : IDanmuView {
        override fun onSetUserId(userId: String) {
            findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).setUserId(userId)
        }

        override fun onDanmuEnable(enable: Boolean) {
        }

        override fun onRenderDanmu(liveChatList: List<LiveChat>) {
            findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).addMessages(liveChatList)
        }

        override fun onClearDanmu() {
            findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).clearMessages()
        }
    }

    /**
     * Looked up by id on each access rather than cached.
     */
    val joinWechatView: View
        get() = findViewById(R.id.join_teacher_wechat_parent)

    /**
     * Tapping copies the sales contact's WeChat id to the clipboard, opens WeChat and logs a
     * button click.
     */
    private fun bindJoinWechatView(salesWeChat: CourseApiService.SalesWeChat) {
        findViewById<TextView>(R.id.join_teacher_wechat_button).setOnClickListener {
            it.context.copyToClipboard(salesWeChat.wechat)
            it.context.startWeChat()

            DataStatistics.getInstance().track(
                "AppButtonClick",
                JsonObject().apply {
                    addProperty("page_title", "申请回放权限")
                    addProperty("button_name", "复制老师微信")
                }
            )
        }
    }

    override fun onBackPressed() {
        // Back first leaves full screen. Only from the normal layout does it ask for confirmation,
        // and the activity finishes only on the positive button.
        if (playbackViewModel.isFullScreenLiveData.value == true) {
            playbackViewModel.isFullScreenLiveData.value = false
            return
        }
        // Kept in a field so onDestroy can dismiss it.
        noticeDialog = NoticeDialog(
            this,
            "确定退出课程",
            ""
        ).setNegativeButton("取消")
            .setPositiveButton("确定") {
                finish()
            }
        noticeDialog?.show()
    }

    private fun startPlay(playBackDetail: PlaybackDetail) {
        // The play list holds exactly one item, built from the recording's room, id, user and
        // viewer token, so play(0) starts it.
        playBackPlayer?.setPlayerList(
            listOf<CVPlayInfo>(
                CVPlayInfo(
                    playUrl = BokeccLiveRecordDataSource.create(
                        playBackDetail.roomid, playBackDetail.id, playBackDetail.userid, playBackDetail.viewertoken
                    ),
                    title = courseTitle,
                    sourceType = courseId,
                    sourceId = lessonId
                )
            )
        )
        playBackPlayer?.play(0)

        // Shows a toast when PlayerNetworkUtil reports mobile data as enabled.
        if (PlayerNetworkUtil.isMobileDataEnable(application)) {
            PlayerToastUtil.showToast(this, "当前非Wi-Fi网络")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the latest reported position, which initParams prefers on re-creation.
        outState.putLong(POSITION, position)
    }

    override fun onResume() {
        super.onResume()

        playbackViewModel.lessonRecordEvent?.resume()

        // Requests permission on the first resume, and again on later resumes until a load
        // succeeds.
        if (!playbackViewModel.playbackPermissionLiveData.isLoadSuccess) {
            playbackViewModel.getPlaybackParams(courseId, lessonId)
        }
    }

    override fun onStop() {
        super.onStop()
        playbackViewModel.lessonRecordEvent?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        noticeDialog?.dismiss()
        // Releases the player and stops the lesson record event; onStop only pauses that event,
        // and onResume resumes it.
        playBackPlayer?.destroy()
        playbackViewModel.lessonRecordEvent?.stop()
    }
}

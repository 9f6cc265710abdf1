/*
 * Shows one enrolled course's details from the course id passed in the launch intent. The id feeds
 * MineViewModel, and the activity observes its LiveData twice: the StateFrameLayout handles
 * loading and reload, and succeed fills the views. succeed also stores showState, liveId, viewNode
 * and showName, which handleStudyClick later reads to choose a LiveUtils route. Data is fetched
 * again on a new intent, on resume until a load succeeds, on the reload button and on each
 * PlayProgressChangeMessage from EventBus. EventBus registration runs from onCreate to onDestroy.
 */
package com.jalranix.android.course.enrolldetail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.R
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.jalranix.android.course.GlideUtils
import com.jalranix.android.course.LiveUtils
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.util.ImageUrlUtil
import com.galdefen.lib.video.PlayProgressChangeMessage

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class EnrolledCourseDetailsActivity : AppCompatActivity() {
    companion object {
        private const val ID = "id"

        private const val LOG_TAG = "课程详情"

        fun start(context: Context, courseId: String) {
            Intent(context, EnrolledCourseDetailsActivity::class.java).also {
                it.putExtra(ID, courseId)
                // NEW_TASK lets callers start this screen from a non-activity Context.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(it)
            }
        }
    }

    private lateinit var viewModel: MineViewModel

    @JvmField
    var courseId: String = ""
    private var showName: String? = null

    /**
     * Stays 0 until data arrives; 0 matches no branch in handleStudyClick, so clicks before then
     * do nothing.
     */
    private var showState = 0

    /**
     * Holds 0 when the server sends no liveid; succeed then shows showName alone as the title.
     */
    private var liveId = 0
    private var viewNode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.activity_enrolled_course_details)
        viewModel = ViewModelProvider(this).get(MineViewModel::class.java)
        initView()
        loadData()
        // Registered after the observers exist, so a progress message can only trigger a fetch
        // whose result is already observed.
        EventBus.getDefault().register(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent keeps the current courseId; a missing extra becomes "" and is still
        // fetched.
        intent ?: return
        courseId = intent.getStringExtra(ID) ?: ""
        viewModel.getEnrolledCourseList(courseId)
    }

    private fun loadData() {
        // The frame layout is itself an observer of the same LiveData, separate from the one below
        // that renders the data.
        viewModel.enrolledCourseListLiveData.observe(
            this,
            findViewById<StateFrameLayout>(R.id.content_frame)
        )
        viewModel.enrolledCourseListLiveData.observe(this) {
            // Only non-null data reaches succeed; other states are left to the frame layout.
            it.data?.let {
                succeed(it)
            }
        }

        findViewById<StateFrameLayout>(R.id.content_frame).setOnReloadListener { loadingView ->
            viewModel.getEnrolledCourseList(courseId)
        }
    }


    private fun initView() {
        courseId = intent.getStringExtra(ID) ?: ""
        findViewById<TextView>(R.id.titleView).text = "课程详情"
        this.initClickEvent()
    }

    override fun onResume() {
        super.onResume()
        // Neither initView nor loadData fetch, so the first request after onCreate comes from
        // here; later resumes fetch again only while no load has succeeded.
        if (!viewModel.enrolledCourseListLiveData.isLoadSuccess) {
            viewModel.getEnrolledCourseList(courseId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleVideoProgressChange(progressChangeMessage: PlayProgressChangeMessage) {
        Timber.tag(LOG_TAG).i("进度更新，页面刷新.$progressChangeMessage")

        // Refetching after a progress update keeps the lesson list current; MAIN delivery keeps
        // the LiveData update on the UI thread.
        viewModel.getEnrolledCourseList(courseId)
    }


    fun succeed(data: MineApiService.EnrolledCourseList) {
        showState = data.showstate
        changeStudyViewByState(data.showstate)
        // The entry shows only for a non-empty jumpPath, which is parsed as a Uri on click.
        if (!data.jumpPath.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.toVocabularyMiniProgram).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.toVocabularyMiniProgram)
                .setOnClickListener { data.jumpPath?.let { AppActionHandler.handleInnerAction(this, Uri.parse(it)) } }
        } else {
            findViewById<LinearLayout>(R.id.toVocabularyMiniProgram).visibility = View.GONE
        }

        liveId = data.liveid ?: 0
        viewNode = data.viewnode
        showName = data.showname
        GlideUtils.loadImage(
            this,
            ImageUrlUtil.getUrl(data.pic),
            R.drawable.zhutubj,
            findViewById(R.id.image)
        )
        findViewById<TextView>(R.id.kechengbiao).text = data.lessontitle
        findViewById<TextView>(R.id.count_kejie).text = data.lessonsubtitle
        // For example, liveId 0 gives just showName, while liveId 12 gives "name: showName".
        findViewById<AppCompatTextView>(R.id.kecheng_name).text =
            if (liveId == 0) showName else "${data.name}: $showName"
        findViewById<AppCompatTextView>(R.id.name).text =
            data.hname + " " + data.bname
        findViewById<AppCompatTextView>(R.id.date).text = data.timeinfo
        // Each successful load replaces the whole adapter.
        findViewById<MeasureListView>(R.id.listview).adapter =
            EnrolledCourseDetailAdapter(data.data, this, courseId)
    }

    /**
     * States 1–3 set the button; any other value, such as 4, leaves it as the previous load left
     * it.
     */
    private fun changeStudyViewByState(showState: Int) {
        when (showState) {
            3 -> {
                findViewById<AppCompatTextView>(R.id.study).text = "开始学习"
                findViewById<AppCompatTextView>(R.id.study).visibility = View.VISIBLE
                // Clears the icon that an earlier state-2 load may have set.
                findViewById<AppCompatTextView>(R.id.study).setCompoundDrawables(null, null, null, null)
            }
            2 -> {
                findViewById<AppCompatTextView>(R.id.study).text = "进入直播"
                findViewById<AppCompatTextView>(R.id.study).visibility = View.VISIBLE
                val drawable =
                findViewById<AppCompatTextView>(R.id.study).resources.getDrawable(R.drawable.jinruzhibo)
                drawable.setBounds(
                    0, 0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                )
                findViewById<AppCompatTextView>(R.id.study).setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                )
            }
            1 -> {
                findViewById<AppCompatTextView>(R.id.study).visibility = View.GONE
            }
        }
    }

    private fun initClickEvent() {
        findViewById<ImageView>(R.id.back_button).setOnClickListener { this.finish() }

        findViewById<AppCompatTextView>(R.id.study).setOnClickListener {
            handleStudyClick()
        }

        // This view also starts study, even while the button is hidden for state 1, where
        // handleStudyClick does nothing.
        findViewById<View>(R.id.kecheng_bg2).setOnClickListener {
            handleStudyClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun trackStartStudy() {
        ButtonClickEvent("课程详情页").track("开始学习")
    }

    /**
     * Tracks the click only after a route has been started; states without a branch do nothing.
     */
    private fun handleStudyClick() {
        when (showState) {
            4 -> {
                LiveUtils.goLu(this, liveId, courseId, viewNode)
                trackStartStudy()
            }
            3 -> {
                LiveUtils.requestRep(
                    this,
                    viewNode,
                    courseId,
                    liveId,
                    showName
                )
                trackStartStudy()
            }
            2 -> {
                // This route takes liveId as a string, unlike the other two.
                LiveUtils.requestLive(this, showName, courseId, liveId.toString())
                trackStartStudy()
            }
        }
    }

}

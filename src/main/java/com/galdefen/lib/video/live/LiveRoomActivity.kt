/*
 * Landscape live room screen. onCreate builds the views, wires the control panel and the popup
 * client, observes the view models, and then asks LiveViewModel for room info. When that info
 * arrives, the room is joined through CCLiveClient, whose roomListener feeds chat, custom messages
 * and question pushes back into the chat view and the view models. Clicks on the panel arrive
 * through the ControllerClickListener overrides, and the room is left in onDestroy.
 */
package com.galdefen.lib.video.live

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.android.framework.util.copyToClipboard
import com.galdefen.android.framework.util.startWeChat
import com.galdefen.lib.video.CourseApiService
import com.galdefen.lib.video.LiveProduct
import com.galdefen.lib.video.live.answersheet.AnswerSheetLandscapeFragment
import com.galdefen.lib.video.live.answersheet.AnswerSheetViewModel
import com.galdefen.lib.video.live.databinding.LiveLandscapeControllerBinding
import com.galdefen.lib.video.live.databinding.LiveLotteryRunningBinding
import com.galdefen.lib.video.live.dwlive.CCLiveClient
import com.galdefen.lib.video.live.dwlive.CCPopupClient
import com.galdefen.lib.video.live.lottery.LotteryViewModel
import com.galdefen.lib.video.live.message.LiveCustomEventClient
import com.galdefen.lib.video.live.message.RecommendCourseView
import com.galdefen.lib.video.live.widget.LandscapeControllerPanel
import com.galdefen.lib.video.livechat.LiveChat
import com.galdefen.lib.video.livechat.LiveChatVerticalLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The live room (landscape): course title, the document area, the chat, the control panel and what
 * the room pushes (questions, roll call, vote, questionnaire, lottery, recommended course). Started by
 * LiveUtils.requestLive with the extras "title", "course_id" and "live_id".
 */
class LiveRoomActivity : AppCompatActivity(), LiveRoom, LandscapeControllerPanel.ControllerClickListener {
    private val liveViewModel: LiveViewModel by viewModels()
    private val answerSheetViewModel: AnswerSheetViewModel by viewModels()
    private val roomResourceViewModel: RoomResourceViewModel by viewModels()
    private val lotteryViewModel: LotteryViewModel by viewModels()
    /**
     * Extras are read lazily on first use, and a missing extra becomes an empty id.
     */
    private val courseId by lazy { intent.getStringExtra("course_id") ?: "" }
    private val liveId by lazy { intent.getStringExtra("live_id") ?: "" }
    private lateinit var chatLayout: LiveChatVerticalLayout
    private lateinit var panel: LandscapeControllerPanel
    /**
     * Custom room messages trigger a recommended-product load for this live. liveId is read only
     * when a message arrives, not when the field is initialised.
     */
    private val customEventClient = LiveCustomEventClient { liveViewModel.loadRecommendProduct(liveId, it) }

    /**
     * Its callbacks use chatLayout. CCLiveClient.join is only called from the room info observer,
     * after chatLayout is set, so the callbacks find it initialised.
     */
    private val roomListener = object : CCLiveClient.RoomListener {
        override fun onChat(chat: LiveChat) = chatLayout.addMessages(listOf(chat))
        override fun onCustomMessage(msg: String) = customEventClient.handleMessage(msg)
        // The question list is taken from roomResourceViewModel at the moment of the push, so it
        // holds whatever has loaded by then.
        override fun onPushQuestion(pushCode: String, questionId: String) =
            answerSheetViewModel.onPushQuestion(pushCode, questionId, roomResourceViewModel.getQuestionList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_room_activity)
        val title = findViewById<TextView>(R.id.course_title)
        title.text = intent.getStringExtra("title")
        findViewById<FrameLayout>(R.id.live_doc_container).addView(BokeccDocView(this))
        chatLayout = findViewById(R.id.live_chat_layout)
        // The panel gets this activity along with the live and answer sheet view models. Its
        // clicks come back through the ControllerClickListener overrides below.
        panel = LandscapeControllerPanel(
            LiveLandscapeControllerBinding.bind(findViewById(R.id.live_controller)),
            this, liveViewModel, this, answerSheetViewModel
        )
        CCPopupClient(this, findViewById(R.id.live_root), lotteryViewModel).init()

        // Every room info emission joins the room again and re-initialises the room resources. The
        // title from the intent is kept when present, and info.name fills it only when empty.
        liveViewModel.roomInfo.observe(this) { info ->
            if (title.text.isNullOrEmpty()) title.text = info.name
            chatLayout.setUserId(info.userid ?: "")
            // Joins with the user's username, or with an empty name when there is no user.
            CCLiveClient.join(info, getUserManager(this).user?.username ?: "", roomListener)
            // info.roomid is required, and a null value throws at the !!.
            roomResourceViewModel.init(info.roomid!!)
        }
        liveViewModel.roomError.observe(this) { ToastUtils.showShort(it) }
        // The room has only its landscape screen: asking for portrait leaves it.
        liveViewModel.isPortrait.observe(this) { if (it) finish() }
        // Any chat state other than CLOSE shows the chat list.
        liveViewModel.chatStateLiveData.observe(this) {
            chatLayout.isVisible = it != LiveViewModel.ChatState.CLOSE
        }
        // Each new recommended product adds a card.
        liveViewModel.recommendProduct.observe(this) { showRecommend(it) }
        // A null push shows nothing. A non-null push opens the sheet with showByClick false.
        answerSheetViewModel.pushQuestion.observe(this) { if (it != null) showAnswerSheet(false) }
        lotteryViewModel.lotteryState.observe(this) { showLottery(it) }

        // Called last, so every observer above is in place before results arrive.
        liveViewModel.loadRoomInfo(courseId, liveId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy. A recreated activity observes roomInfo again, and the retained
        // view model delivers it, so the room is joined again.
        CCLiveClient.leave()
    }

    override fun sendChatMsg(msg: String) {
        CCLiveClient.sendChat(msg)
    }

    /**
     * Toggles the chat state in the view model. The chatStateLiveData observer then shows or hides
     * the chat.
     */
    override fun onDanMuStateChange() = liveViewModel.changeChatState()

    override fun onSendChatMessageClick(message: String) = sendChatMsg(message)

    override fun onShowAnswerSheet() = showAnswerSheet(true)

    /**
     * Fetches the teacher's WeChat id for this course, copies it to the clipboard and opens
     * WeChat. A result without data does nothing, and a failed request shows a toast.
     */
    override fun onShowContactClick() {
        RetrofitProvider.getInstance(this)
            .getServiceKt(HostConfigManager.getHostConfig().httpHost, CourseApiService::class.java)
            .getSalesWechat(CourseApiService.SalesParams(courseId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.data?.let {
                    copyToClipboard(it.wechat)
                    startWeChat()
                }
            }, { ToastUtils.showShort("网络错误，请稍后重试") })
    }

    override fun onShowRecommendClick() {
        // Shows the latest recommended product again, if one has arrived.
        liveViewModel.recommendProduct.value?.let { showRecommend(it) }
    }

    private fun showAnswerSheet(showByClick: Boolean) {
        // At most one answer sheet: a request while a fragment is already in the container is
        // ignored.
        if (supportFragmentManager.findFragmentById(R.id.live_answer_sheet_container) != null) return
        supportFragmentManager.beginTransaction()
            .add(R.id.live_answer_sheet_container, AnswerSheetLandscapeFragment.newInstance(showByClick))
            .commit()
    }

    private fun showRecommend(product: LiveProduct) {
        val view = RecommendCourseView(this).apply { setData(product) }
        // Placed just beyond the right edge; the card slides itself in.
        val lp = FrameLayout.LayoutParams(SizeUtils.dp2px(256f), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END)
        // Width and negative margin use the same 256dp, for example 768 px at density 3, so the
        // card's left edge sits at the container's right edge.
        lp.marginEnd = -SizeUtils.dp2px(256f)
        // Each call adds a new card view, and earlier cards are not removed here.
        findViewById<FrameLayout>(R.id.live_recommend_container).addView(view, lp)
        RecommendCourseView.show(view)
    }

    /**
     * Rebuilds the lottery area for each state. The running view is removed and re-inflated only
     * for Running, and the result text is visible only for Result.
     */
    private fun showLottery(state: LotteryViewModel.LotteryState) {
        val container = findViewById<FrameLayout>(R.id.live_lottery_container)
        val result = findViewById<TextView>(R.id.live_lottery_result)
        container.findViewById<View>(R.id.live_lottery_running)?.let { container.removeView(it) }
        result.isVisible = state is LotteryViewModel.LotteryState.Result
        // A win shows the lottery code. A loss shows the winner's name, or nothing when it is
        // null. Stopped leaves the area cleared.
        when (state) {
            is LotteryViewModel.LotteryState.Running ->
                LiveLotteryRunningBinding.inflate(layoutInflater, container, true)
            is LotteryViewModel.LotteryState.Result -> result.text =
                if (state.isWin) "恭喜你中奖了，兑奖码：${state.lotteryCode}" else "很遗憾，本次未中奖，中奖者：${state.winnerName ?: ""}"
            is LotteryViewModel.LotteryState.Stopped -> Unit
        }
    }
}

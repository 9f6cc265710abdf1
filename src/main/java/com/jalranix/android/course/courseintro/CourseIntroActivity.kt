/*
 * Shows one course's introduction page, loaded from the "id" intent extra. CourseIntroViewModel
 * fetches the course entity into one LiveViewData. That data drives two observers:
 * stateFrameLayout for the loading, error and empty states, and succeed() for the content.
 * succeed() stores the entity, refreshes the bottom bar, sets up the sign-up countdown, fills the
 * cover views and builds a three-tab pager. Bottom-bar clicks lead to enrolling or paying,
 * studying, consulting or adding the teacher. A reload happens on retry, on a new intent and on a
 * PayBill event. The countdown ticks only between onResume and onPause.
 */
package com.jalranix.android.course.courseintro

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.framework.views.ViewState
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.edu.todo.ielts.service.R
import com.edu.todo.ielts.service.statistics.AvoidDuplicateEvent
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.jalranix.android.course.GlideUtils
import com.jalranix.android.course.SobotUtils
import com.jalranix.android.course.courseintro.CourseIntroApiService.CourseIntroEntity
import com.jalranix.android.course.courseintro.CourseIntroApiService.CourseIntroParams
import com.jalranix.android.course.enroll.EnrollViewModel
import com.jalranix.android.course.enrolldetail.EnrolledCourseDetailsActivity
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.android.order.OrderComponent
import com.galdefen.android.order.PayBill
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_course_intro.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class CourseIntroActivity : AppCompatActivity() {

    @JvmField
    var courseId: String = ""

    private var className: String? = null
    private var price: String? = null
    private var picbk: String? = null
    private var shareUrl: String? = null
    private lateinit var viewModel: CourseIntroViewModel
    private lateinit var enrollViewModel: EnrollViewModel

    /**
     * Server clock minus device clock, measured when succeed() runs. Adding it to the device time
     * estimates the server's current time.
     */
    private var deltaServerMillis: Long = 0
    /**
     * This value and signUpDuration come from the entity, and 0 means no countdown. Both are in
     * the same milliseconds as System.currentTimeMillis, because they are compared with it.
     */
    private var signUpEndTime: Long = 0
    private var signUpDuration: Long = 0

    private var countdownManager: TimeCountdownHandler? = null

    var sp: SharedPreferences? = null

    /**
     * Fed a view event in succeed() every time course data arrives.
     */
    private var avoidDuplicateEvent = AvoidDuplicateEvent("AppViewCourseDetail")

    /**
     * Assigned only in succeed(). consult() checks isInitialized before reading it, and the other
     * readers expect a load to have succeeded.
     */
    private lateinit var dataBean: CourseIntroApiService.CourseIntroEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.activity_course_intro)
        courseId = intent.getStringExtra("id")?:""
        // loadingGroup is only the enrollment progress overlay, so it starts hidden. Page loading
        // is shown by stateFrameLayout instead.
        dismissLoadingView()
        viewModel = ViewModelProvider(this).get(CourseIntroViewModel::class.java)
        enrollViewModel = ViewModelProvider(this).get(EnrollViewModel::class.java)
        stateFrameLayout.showLoadingWhenRefresh(true)
        // The frame layout itself is an observer here, switching between loading, error, empty and
        // content views. The second observer builds the page only when data is non-null.
        viewModel.courseIntroLiveData.observe(this, stateFrameLayout)
        viewModel.courseIntroLiveData.observe(this) {
            it.data?.let { data -> succeed(data) }
        }
        stateFrameLayout.setOnReloadListener { viewModel.getCourseIntro(courseId) }
        initView()
        viewModel.getCourseIntro(courseId)
        // Lets handlePayBillEvent receive PayBill events. It is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // Replaces the course shown by this instance and reloads it.
            courseId = it.getStringExtra("id") ?: ""
            viewModel.getCourseIntro(courseId)
        }
    }

    fun initView() {
        Timber.tag("ClassDetail").e("")
        // The preferences file is keyed by user id so settings stay separate per account.
        sp = getSharedPreferences("CourseConfig-${getUserManager(this).user.id}", Context.MODE_PRIVATE)
        collapsing_toolbar.title = "  "
        collapsing_toolbar.isTitleEnabled = true
        bottomBar.events = bottomBarOnClickEvents
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Pushes tv_bar's content below the status bar, since the layout draws under it.
        tv_bar.setPadding(0, getStatusBarHeight(), 0, 0)
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The offset is 0 when the app bar is fully expanded and grows more negative as it
                // collapses. For example, -120 keeps a transparent toolbar with tv_bar hidden,
                // while -350 gives a white toolbar with tv_bar shown.
                if (verticalOffset > (-300)) {
                    toolbar.setBackgroundColor(Color.TRANSPARENT)
                    toolbar.setNavigationIcon(R.drawable.kechengback)
                    tv_bar.visibility = View.GONE
                } else {
                    tv_bar.visibility = View.VISIBLE
                    toolbar.setNavigationIcon(R.drawable.kechengback)
                    toolbar.setBackgroundColor(Color.WHITE)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the countdown from the stored fields on each resume, because onPause stopped
        // it.
        initCountdownHandler()
    }

    private fun initCountdownHandler() {
        // A countdown of earlier data, e.g. before a reload, stops and hides first.
        stopCountdownHandler()
        if (signUpDuration == 0L || signUpEndTime == 0L)return
        // Example: with server end 10,000,000, device time 8,999,000 and delta 1,000, now is
        // 9,000,000 and timeLeft is 1,000,000.
        val now = System.currentTimeMillis() + deltaServerMillis
        val timeLeft: Long = signUpEndTime - now

        if(timeLeft < 0) {
            Timber.tag(TAG).d("课程已结束。")
            return
        }

        // 剩余时间已超过提醒时间段
        if(signUpDuration - timeLeft < 0) {
            Timber.tag(TAG).d("未到提醒时间。")
            return
        }

        // bottomBar为购买状态时显示
        if(bottomBar.isPurchaseState()){
            countdownManager = TimeCountdownHandler(timeLeft).apply {
                countdown(object : CountdownEvents {
                    override fun onCountdown(entity: TimeCountdownEntity) {
                        timeCountdown.updateLayout(entity)
                        timeCountdown.visibility = View.VISIBLE
                    }

                    override fun onStop() {
                        stopCountdownHandler()
                    }
                })
            }
        }else {
            stopCountdownHandler()
        }
    }

    private fun stopCountdownHandler(){
        countdownManager?.stop()
        timeCountdown.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Only stops ticking and leaves timeCountdown as it is; onResume stops, hides and restarts
        // it.
        countdownManager?.stop()
    }

    private fun showLoadingView(){
        loadingGroup.visibility = View.VISIBLE
    }

    private fun dismissLoadingView(){
        loadingGroup.visibility = View.GONE
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform's status_bar_height dimension by name from the "android" package.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    private fun consult() {
        // 打开客服页面
        SobotUtils.startMeiqia(this)

        // 埋点
        if (::dataBean.isInitialized) {
            DataStatistics.getInstance().track("AppConsult", JsonObject().apply {
                addProperty("consult_from", "课程介绍页")
                addProperty("course_ID", dataBean.id)
                addProperty("course_first_cate", dataBean.coursetype)
                addProperty("course_title", dataBean.name)
                addProperty("course_price", dataBean.priceStr)
                addProperty("discount_price", dataBean.discountPrice)
            })
        }
    }

    private fun enrollCourse(price: String, courseId: String) {
        // Free means only the exact strings "0" or "0.0". Any other string, such as "0.00", goes
        // to the pay page.
        if (price == "0" || price == "0.0"){
            // courseId must be numeric, because toInt throws NumberFormatException otherwise.
            enrollViewModel.enrollCourseFromIntroPage(this, courseId.toInt()).observe(this, Observer {
                when(it.viewState) {
                    ViewState.LOADING -> showLoadingView()
                    ViewState.CONTENT -> {
                        dismissLoadingView()
                        if (it.data != null) {
                            // Puts the course id on the entity and re-applies it, so the bar
                            // leaves the purchase state; the countdown is then hidden.
                            dataBean.courseid = this.courseId
                            bottomBar.changeState(dataBean)
                            stopCountdownHandler()
                            ToastUtils.showShort("报名成功")
                        }
                    }
                    ViewState.OTHER_ERROR -> {
                        dismissLoadingView()
                        ToastUtils.showShort(it.message)
                    }
                    else -> {
                        dismissLoadingView()
                    }
                }
            })

        }else {
            // After payment, a PayBill event reloads the page through handlePayBillEvent.
            OrderComponent.startCoursePayPage(courseId)
        }


    }

    private fun startStudyLesson(courseId: String) {
        ButtonClickEvent("课程介绍页").track("开始上课")
        EnrolledCourseDetailsActivity.start(this, courseId)
    }

    /**
     * Runs for each non-null entity the view model publishes, so reloads rebuild the whole page.
     */
    internal fun succeed(dataBean: CourseIntroApiService.CourseIntroEntity) {
        // 底部
        this.dataBean = dataBean
        bottomBar.changeState(dataBean)

        // 倒计时
        deltaServerMillis = (dataBean.serverCurrentTime ?: 0L) - System.currentTimeMillis()
        signUpEndTime = dataBean.signUpEndTime ?: 0L
        signUpDuration = dataBean.signUpDuration ?: 0L
        // Starts at once when data arrives, without waiting for the next onResume.
        initCountdownHandler()

        // 封面
        className = dataBean.name
        picbk = dataBean.picbk
        val classTime: String? = dataBean.showCourseTimesinfo
        val enrollStudentNum: Int? = dataBean.showNum
        price = dataBean.discountPrice
        val goodsSynopsis: String? = dataBean.goodsSynopsis
        if (goodsSynopsis.isNullOrEmpty()) {
            intro.visibility = View.GONE
        }else {
            intro.text = goodsSynopsis
            intro.visibility = View.VISIBLE
        }

        shareUrl = dataBean.shareUrl

        classbj.visibility = View.VISIBLE
        // Requires picbk to be non-null; the drawable is the placeholder passed to GlideUtils.
        GlideUtils.loadImage(this, picbk!!, R.drawable.mrleibiaotu, classbj)
        name.text = className
        time.text = classTime
        study_count.text = "报名人数：已有${enrollStudentNum}人报名"

        // 课程详情相关
        val courseID = dataBean.id?.toString() ?: ""
        // A new adapter is created for every successful load. Only the current page is resumed.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            // Each pair holds a page fragment and its tab title; there are three fragments,
            // created once per adapter.
            private val fragmentPair = arrayOf(
                    UnKnownSizeImageListFragment.newInstance(dataBean.introducepics?: listOf()) to "课程介绍",
                    TeacherIntroFragment.newInstance(courseID) to "主讲老师",
                    LessonIntroFragment.newInstance(courseID) to "课程表"
            )

            override fun getItem(position: Int): Fragment {
                return fragmentPair[position].first
            }

            override fun getCount(): Int {
                return fragmentPair.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return fragmentPair[position].second
            }

            // Pages are kept under tags made from these ids, so another course's pages get other
            // ids and the earlier course's pages are not shown again.
            override fun getItemId(position: Int): Long {
                // Example: id 42 with 3 pages gives ids 126, 127 and 128, while id 43 gives 129 to
                // 131, so the ranges never overlap.
                return (dataBean.id ?: 0) * fragmentPair.size.toLong() + position
            }

        }
        // Far above the three pages, so every page stays alive once created.
        viewPager.offscreenPageLimit = 100
        // Tab titles come from getPageTitle.
        tablayout.setupWithViewPager(viewPager)

        // 埋点
        avoidDuplicateEvent.track(JsonObject().apply {
            addProperty("course_ID", dataBean.id)
            addProperty("course_first_cate", dataBean.coursetype)
            addProperty("course_title", dataBean.name)
            addProperty("course_price", dataBean.priceStr)
            addProperty("discount_price", dataBean.discountPrice)
        })

    }

    /**
     * Built when the activity is constructed and attached to bottomBar in initView.
     */
    private val bottomBarOnClickEvents: BottomBarOnClickEvents = object : BottomBarOnClickEvents() {
        override fun onPurchase() {
            // price is discountPrice from succeed(), so a purchase click requires loaded data.
            enrollCourse(price!!, courseId)
        }

        override fun onStudy(courseId: String) {
            startStudyLesson(courseId)
        }

        override fun onConsult() {
            consult()
        }

        override fun onAddTeacher() {
            // Opens the entity's jumpPath, then also requests the teacher's WeChat id; that result
            // is only logged.
            AppActionHandler.handleInnerAction(this@CourseIntroActivity, Uri.parse(dataBean.jumpPath))

            enrollViewModel.getTeacherWechatId(courseId).observe(this@CourseIntroActivity, Observer { wrapper ->
                when (wrapper.viewState) {
                    ViewState.CONTENT -> {
                        if (wrapper.data != null) {
                            Timber.tag(TAG).d("获取老师微信成功")
                        }
                    }
                    ViewState.OTHER_ERROR -> Timber.tag(TAG).d("获取老师微信失败，错误原因:${wrapper.message}")
                    else -> {}
                }

            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePayBillEvent(payBill: PayBill) {
        Timber.tag("课程介绍页").i("收到账单，刷新页面,$payBill")
        // Reloads after a payment so the bottom bar shows the new enrollment state.
        viewModel.getCourseIntro(courseId)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Outlives configuration changes, so courseIntroLiveData keeps the last result for new
     * observers.
     */
    class CourseIntroViewModel(application: Application) : AndroidViewModel(application) {

        private val introApiService = CourseIntroInjectionUtil.getCourseIntroApiService(application)
        internal val courseIntroLiveData: LiveViewData<CourseIntroEntity> = LiveViewData<CourseIntroEntity>()

        fun getCourseIntro(courseId: String) {
            // Marks loading first, so stateFrameLayout, with showLoadingWhenRefresh on, shows
            // loading during every refresh.
            courseIntroLiveData.setLoading()
            val userId: Int = getUserManager(getApplication<Application>()).userId
            introApiService.requestCourseIntro(CourseIntroParams(courseId, userId))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<HttpResult<CourseIntroEntity>> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onSuccess(t: HttpResult<CourseIntroEntity>) {
                            // A success flag with null data is treated as empty. A failure flag
                            // shows the server msg, and a thrown error shows the fixed network
                            // error text.
                            if (t.isSuccess) {
                                t.data?.let { courseIntroLiveData.setData(it) }
                                    ?: courseIntroLiveData.setEmpty()
                            } else {
                                courseIntroLiveData.setError(t.msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            courseIntroLiveData.setNetError("课程介绍数据请求失败。")
                            Timber.tag(TAG).e("课程介绍数据:$e")
                        }
                    })
        }

        // 获取课程介绍
        internal fun getSingleCourseIntro(courseId: String): LiveViewData<CourseIntroEntity> {
            // Same request and the same state mapping, but each call gets a fresh LiveViewData
            // with no loading state. The caller has to observe the returned value.
            val liveViewData = LiveViewData<CourseIntroEntity>()
            val userId: Int = getUserManager(getApplication<Application>()).userId
            introApiService.requestCourseIntro(CourseIntroParams(courseId, userId))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<HttpResult<CourseIntroEntity>> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onSuccess(t: HttpResult<CourseIntroEntity>) {
                            if (t.isSuccess) {
                                t.data?.let { liveViewData.setData(it) }
                                    ?: liveViewData.setEmpty()
                            } else {
                                liveViewData.setError(t.msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            liveViewData.setNetError("课程介绍数据请求失败。")
                            Timber.tag(TAG).e("课程介绍数据:$e")
                        }
                    })
            return liveViewData
        }
    }

    companion object {
        private const val TAG = "CourseIntro"
        @JvmStatic
        fun startActivity(context: Context, courseId: String) {
            // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity.
            context.startActivity(Intent(context, CourseIntroActivity::class.java).putExtra("id", courseId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

/*
 * Shows a VIP course's introduction page: a header image, the name, synopsis, times and enrolment
 * count, three tabbed pages, and either a start-class or a buy-membership button. The course id
 * comes from the intent, set by start, getParams or the ARouter injector, and
 * VipCourseIntroViewModel fetches the details for it. Its courseIntroLiveData feeds both the
 * StateFrameLayout and the content binding in onCreate. A fetch runs in onResume until a load has
 * succeeded, and also on a new intent, on reload and on each PayBill event. EventBus is registered
 * in onCreate and unregistered in onDestroy, and scrolling the app bar fades in the toolbar and
 * short title.
 */
package com.jalranix.android.course.courseintro

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.edu.todo.ielts.framework.views.ImagePlaceHolderDrawable
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.R
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.google.android.material.appbar.AppBarLayout
import com.jalranix.android.course.enrolldetail.EnrolledCourseDetailsActivity
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.util.ImageUrlUtil
import com.galdefen.android.order.PayBill
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import kotlin.math.abs

class VipCourseIntroActivity : AppCompatActivity(R.layout.vip_course_intro_activity) {

    /**
     * A plain Java field so the ARouter injector can assign it; getParams overwrites it, and every
     * fetch reads it.
     */
    @JvmField
    var vipCourseId: String = ""


    /**
     * Assigned in onCreate, which runs before onResume and onNewIntent read it.
     */
    private lateinit var viewModel: VipCourseIntroViewModel

    companion object {

        /**
         * Extra key, the same literal "id" that the injector reads.
         */
        private const val VIP_COURSE_ID = "id"

        @JvmStatic
        fun start(context: Context, vipCourseId: String) {
            context.startActivity(
                Intent(context, VipCourseIntroActivity::class.java)
                    .putExtra(
                        VIP_COURSE_ID,
                        vipCourseId
                    )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // Scoped to this activity, so the same view model and its loaded data outlive
        // configuration changes.
        viewModel = ViewModelProvider(this).get(VipCourseIntroViewModel::class.java)
        // The state frame observes the same live data as the content binding below.
        viewModel.courseIntroLiveData.observe(this, findViewById<StateFrameLayout>(R.id.status_frame))
        viewModel.courseIntroLiveData.observe(this) {
            // Only a non-null payload is bound, so emissions without data leave the views as they
            // were.
            val data = it.data
            if (data != null) {
                Glide.with(this).load(ImageUrlUtil.getUrl(data.courseDetail.picBk))
                    .placeholder(ImagePlaceHolderDrawable(this)).into(findViewById<ImageView>(R.id.top_image))
                findViewById<AppCompatTextView>(R.id.course_name).text = data.courseDetail.name
                findViewById<AppCompatTextView>(R.id.course_intro).text =
                    data.courseDetail.goodsSynopsis
                // Hides the synopsis when it is null or empty.
                findViewById<AppCompatTextView>(R.id.course_intro).isVisible =
                    !findViewById<AppCompatTextView>(R.id.course_intro).text.isNullOrEmpty()
                findViewById<AppCompatTextView>(R.id.course_time).text =
                    data.courseDetail.showCourseTimesinfo
                findViewById<AppCompatTextView>(R.id.course_user_count).text =
                    "报名人数：已有${data.courseDetail.showNum}人报名"
                //绑定view pager
                findViewById<ViewPager>(R.id.view_pager).adapter =
                    object : FragmentPagerAdapter(
                        supportFragmentManager,
                        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                    ) {

                        // Built once per adapter, and each bound payload creates a new adapter;
                        // null introduce pictures become an empty list.
                        private val fragmentPair = arrayOf(
                            UnKnownSizeImageListFragment.newInstance(data.courseDetail.introducePics
                                ?: emptyList<String>())
                                .to("课程介绍"),
                            TeacherIntroFragment.newInstance(data.courseDetail.id.toString())
                                .to("主讲老师"),
                            LessonIntroFragment.newInstance(data.courseDetail.id.toString())
                                .to("课程表"),
                        )

                        override fun getItem(position: Int): Fragment {
                            return fragmentPair[position].first
                        }

                        override fun getCount(): Int {
                            return fragmentPair.size
                        }

                        override fun getPageTitle(position: Int): CharSequence {
                            return fragmentPair[position].second
                        }

                        // Pages are kept under tags made from these ids, so another course's
                        // pages get other ids and the earlier course's pages are not shown again.
                        override fun getItemId(position: Int): Long {
                            // For course id 7 the three pages get ids 21, 22 and 23, and id 8
                            // gives 24, 25 and 26, so consecutive courses never share ids.
                            return data.courseDetail.id * fragmentPair.size.toLong() + position
                        }
                    }
                //防止重新请求
                findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 100
                findViewById<XTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
                // Any non-zero right status counts as access: 0 shows the buy bar, while 1 or 2
                // would show the start-class button.
                val isVip = data.vipCourseRightStatus != 0
                findViewById<ConstraintLayout>(R.id.start_listener_class_button).isVisible = isVip
                findViewById<ConstraintLayout>(R.id.buy_vip_parent).isVisible = !isVip
                findViewById<ConstraintLayout>(R.id.start_listener_class_button).setOnClickListener {
                    // Opens the enrolled course details for the same course id.
                    EnrolledCourseDetailsActivity.start(
                        it.context,
                        data.courseDetail.id.toString()
                    )
                }
                findViewById<ConstraintLayout>(R.id.buy_vip_parent).setOnClickListener {
                    // With no recommended VIP type or no shop URL, the tap opens nothing, but the
                    // click is still tracked.
                    data.recommendVipType?.shopUrl?.let { AppActionHandler.handleInnerAction(this, Uri.parse(it)) }
                    ButtonClickEvent("会员课程介绍页").track("开通会员")
                }
            }
        }
        findViewById<StateFrameLayout>(R.id.status_frame).setOnReloadListener {
            // Retries with whatever id is current.
            viewModel.getCourseIntro(vipCourseId)
        }
        findViewById<Toolbar>(R.id.tool_bar).setBackgroundColor(Color.WHITE)
        // Alpha runs from 0 when the bar is fully expanded to 1 when it is collapsed; with a
        // totalScrollRange of 300 and an offset of -150, both views are half opaque.
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val offset =
                    abs(verticalOffset) * 1.0f / findViewById<AppBarLayout>(R.id.app_bar_layout).totalScrollRange
                findViewById<TextView>(R.id.short_course_name).alpha = offset
                findViewById<Toolbar>(R.id.tool_bar).alpha = offset
            })
        findViewById<ImageView>(R.id.back_button).setOnClickListener { onBackPressed() }
        // Height is the status bar height in pixels plus 40dp converted to pixels.
        findViewById<Toolbar>(R.id.tool_bar).layoutParams.height =
            BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(40f)
        //注册bus
        EventBus.getDefault().register(this)
        // Only reads the id here; the first fetch happens in onResume, which follows onCreate.
        getParams(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later reads of intent see it.
        setIntent(intent)
        intent?.let {
            getParams(it)
            // Fetches right away, because onResume skips the fetch once an earlier load has
            // succeeded.
            viewModel.getCourseIntro(vipCourseId)
        }
    }

    private fun getParams(intent: Intent) {
        vipCourseId = intent.getStringExtra(VIP_COURSE_ID) ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Skips the fetch when the live data reports a successful load, so the page only refetches
        // after a failure or before the first success.
        if (!viewModel.courseIntroLiveData.isLoadSuccess) {
            viewModel.getCourseIntro(vipCourseId)
        }
    }

    //收到账单后刷新页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePayBillEvent(payBill: PayBill) {
        // Refetches on every PayBill event, delivered on the main thread, whichever course it
        // concerns.
        Timber.tag("VIP课程介绍").i("收到账单，刷新页面," + payBill)
        viewModel.getCourseIntro(vipCourseId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}

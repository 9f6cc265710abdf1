/*
 * Checks the enrolled-course list screen and the enrolled-course details screen against the test
 * server, with a fresh login before each test. The list tests enrol courses first, then open the
 * list activity and read titles from the first tab's adapter data. Both the refresh case and the
 * paging case expect the newest enrolment first. The details tests build lesson rows straight from
 * the list adapter's getView and click them, reading started intents from the details activity's
 * shadow.
 */
package com.jalranix.android.course.enrolllist

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galdefen.android.framework.user.User
import com.galdefen.lib.video.playback.PlayBackActivity
import com.galdefen.lib.video.vod.cvplayer.VodPlayer
import com.google.android.exoplayer2.Player
import com.galdefen.lib.video.vod.legacy.VodCourseActivity
import com.galdefen.writing.TestSupport
import com.galdefen.stub.server.EnrollApiRoutes
import com.google.android.material.tabs.TabLayout
import com.jalranix.android.course.enrolldetail.EnrolledCourseDetailAdapter
import com.jalranix.android.course.enrolldetail.EnrolledCourseDetailsActivity
import com.jalranix.android.course.enrolldetail.MeasureListView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.edu.todo.ielts.service.R

@RunWith(RobolectricTestRunner::class)
class MyCoursesTest : TestSupport() {
    private lateinit var user: User

    @Before
    fun setUp() {
        user = login("13900001111")
    }

    private fun openList() = Robolectric.buildActivity(EnrolledCourseListActivity::class.java).setup().get()

    /** The course titles the first tab's list shows. */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        (list.adapter as MyCourseListAdapter).data[it].name
    }

    @Test
    fun myCoursesShowTabsRemindDotsAndRefresh() {
        enrol(user, 101, 102, 201)
        val activity = openList()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("公开课/特训班", "顾问推荐", "精品课程"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        // The advisor tab holds a course its page has not shown yet; the third tab has none.
        waitUntil { tabs.getTabAt(1)!!.customView!!.findViewById<View>(R.id.dot).visibility == View.VISIBLE }
        assertEquals(View.GONE, tabs.getTabAt(2)!!.customView!!.findViewById<View>(R.id.dot).visibility)

        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        waitUntil { list.adapter?.itemCount == 2 }
        // Courses 101 and 102 fill the first tab, with the later enrolment 102 above 101; 201 does
        // not appear in this tab.
        assertEquals(listOf("小作文图表题精讲", "雅思写作7分冲刺直播课"), titles(list))

        enrol(user, 104)
        // The page's own finishRefresh(2000) would cancel a refresh started before it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // autoRefresh reloads from the server, so the newly enrolled 104 appears at the top as the
        // third item.
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitUntil { list.adapter?.itemCount == 3 }
        assertEquals("写作30天特训班", titles(list)[0])
    }

    @Test
    fun aTabViewMadeAgainShowsItsListAndObservesOnce() {
        enrol(user, 101, 102)
        val activity = openList()
        waitUntil { activity.findViewById<RecyclerView>(R.id.list_view)?.adapter?.itemCount == 2 }
        val fm = activity.supportFragmentManager
        // The fragment manager may hold several tab fragments; first picks the first one whose
        // list already has an adapter, and throws if none has one.
        val page = fm.fragments.filterIsInstance<MyKeBiaoFragment>().first { it.view?.findViewById<RecyclerView>(R.id.list_view)?.adapter != null }
        // Its view made again, as on return from the back stack.
        fm.beginTransaction().detach(page).commitNow()
        // With the view destroyed, the tab's view-model data must have no observers left; the
        // check reaches that view model through the fragment's own ViewModelProvider.
        assertFalse(ViewModelProvider(page)[CourseTabViewModel::class.java].myCourseLiveViewData.hasObservers())
        fm.beginTransaction().attach(page).commitNow()
        idle()
        // After attaching again and idling, the rebuilt list shows each title once, so only one
        // observer was added back.
        assertEquals(listOf("小作文图表题精讲", "雅思写作7分冲刺直播课"), titles(page.requireView().findViewById<RecyclerView>(R.id.list_view)))
    }

    @Test
    fun emptyFirstTabRecommendsCoursesAndEnrollingOneMovesItIntoMyCourses() {
        val activity = openList()
        val container = activity.findViewById<ViewGroup>(R.id.course_recommend_container)
        waitUntil { container.visibility == View.VISIBLE && (container.getChildAt(0) as? RecyclerView)?.adapter?.itemCount == 5 }
        val recommend = container.getChildAt(0) as RecyclerView
        // Measuring and laying out the list at a fixed size makes it create row views, so
        // getChildAt(1) returns the second row.
        recommend.measure(1080, 10000); recommend.layout(0, 0, 1080, 10000)
        val row = recommend.getChildAt(1)
        // The title waits for the label image that goes in front of it.
        waitUntil { texts(row).any { it.trim() == "雅思写作7分冲刺直播课" } }
        // It is live now: the row shows its live dates instead of the sign-up countdown.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.liveDateLayout).visibility)
        row.findViewById<View>(R.id.btnAction).performClick()
        // The test polls the server's own enrolment record, since enrolment may finish after the
        // click returns.
        waitUntil { EnrollApiRoutes.isEnrolled(server, server.users().getAsJsonObject(user.id.toString()), 101) }

        val again = openList()
        val list = again.findViewById<RecyclerView>(R.id.list_view)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(listOf("雅思写作7分冲刺直播课"), titles(list))
        assertEquals(View.GONE, again.findViewById<View>(R.id.course_recommend_container).visibility)
    }

    @Test
    fun loadMorePagesByOffsetUntilAShortPage() {
        // Twelve extra courses, 901 to 912, are copied from the first catalog entry and enrolled
        // in that order; with ten per page, the first page holds 912 down to 903.
        val catalog = server.data("HomeApi").getAsJsonArray("courses")
        val template = catalog[0].asJsonObject
        (1..12).forEach { n ->
            catalog.add(template.deepCopy().apply { addProperty("courseId", 900 + n); addProperty("name", "课程$n"); addProperty("dateRange", "随时学") })
            enrol(user, 900 + n)
        }
        val activity = openList()
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil { list.adapter?.itemCount == 10 }
        assertEquals("课程12", titles(list)[0])
        // Loading more fetches the rows after the first ten. Only 902 and 901 remain, and a page
        // shorter than ten ends paging, which the footer text reports.
        refresh.autoLoadMore()
        waitUntil { list.adapter?.itemCount == 12 }
        assertEquals(listOf("课程2", "课程1"), titles(list).takeLast(2))
        waitUntil { texts(refresh.refreshFooter!!.view).contains("已加载全部") }
    }

    private fun openDetails(courseId: Int): EnrolledCourseDetailsActivity {
        val intent = android.content.Intent(app(), EnrolledCourseDetailsActivity::class.java)
            .putExtra("id", courseId.toString())
        return Robolectric.buildActivity(EnrolledCourseDetailsActivity::class.java, intent).setup().get()
    }

    /**
     * Returns null until the course data has arrived and the adapter is set; the details tests
     * wait for this.
     */
    private fun adapter(activity: EnrolledCourseDetailsActivity) =
        activity.findViewById<MeasureListView>(R.id.listview).adapter as EnrolledCourseDetailAdapter?

    private fun row(activity: EnrolledCourseDetailsActivity, i: Int) =
        adapter(activity)!!.getView(i, null, activity.findViewById(R.id.listview))

    @Test
    fun detailsShowHeaderAndLessonStates() {
        enrol(user, 101)
        val activity = openDetails(101)
        waitUntil { adapter(activity) != null }
        assertEquals("雅思写作7分冲刺直播课: 论证段落展开", activity.findViewById<TextView>(R.id.kecheng_name).text.toString())
        assertEquals("进入直播", activity.findViewById<TextView>(R.id.study).text.toString())
        // The four rows are in four different lesson states, and the next test clicks them by
        // these same positions.
        assertEquals(listOf("看回放", "回放生成中", "直播中", "未开始"),
            (0 until 4).map { row(activity, it).findViewById<TextView>(R.id.study).text.toString() })
    }

    /** Each lesson state opens its screen; leaving a recorded lesson shows where it was left in its row. */
    @Test
    fun eachLessonStateOpensItsScreen() {
        enrol(user, 101, 104)
        val live = openDetails(101)
        waitUntil { adapter(live) != null }
        // Intents started from the details activity are read from its own shadow, queued in click
        // order.
        val started = shadowOf(live)
        // Each row comes from getView with no recycled view, so it is a fresh row that is not
        // attached to the list; performClick reaches the click handling that the adapter set on
        // it.
        row(live, 2).performClick()
        started.nextStartedActivity.let {
            assertEquals("com.galdefen.lib.video.live.LiveRoomActivity", it.component!!.className)
            assertEquals("10102", it.getStringExtra("live_id"))
        }
        row(live, 0).performClick()
        started.nextStartedActivity.let {
            assertEquals(PlayBackActivity::class.java.name, it.component!!.className)
            assertEquals("10101", it.getStringExtra("lesson_id"))
        }
        row(live, 3).performClick()
        assertEquals("课程未开始", latestToast())
        row(live, 1).performClick()
        assertEquals("回放生成中", latestToast())
        // The not-started row and the replay-pending row only show toasts, so no intent is queued
        // after the two screens above.
        assertNull(started.nextStartedActivity)

        val recorded = openDetails(104)
        waitUntil { adapter(recorded) != null }
        row(recorded, 1).performClick()
        val lesson = shadowOf(recorded).nextStartedActivity
        assertEquals(VodCourseActivity::class.java.name, lesson.component!!.className)
        assertEquals("10402", lesson.getStringExtra("lessonId"))
        val player = Robolectric.buildActivity(VodCourseActivity::class.java, lesson).setup()
        // The player field may still be null right after setup, so the test polls for it before
        // seeking.
        waitUntil { field<VodPlayer?>(player.get(), "player") != null }
        // 754,000 ms is 754 s, or 12 min 34 s, which the row below is expected to show as 12:34.
        field<Player>(field<VodPlayer>(player.get(), "player"), "exoPlayer").seekTo(754_000)
        player.pause().stop().destroy()
        // Each poll builds the row again through getView, so it reads the position saved after the
        // player screen was paused, stopped and destroyed.
        waitUntil { row(recorded, 1).findViewById<TextView>(R.id.study).text.toString() == "已看至12:34" }
    }
}

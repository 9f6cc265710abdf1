package com.jalranix.android.course.enrolllist

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.UserManager
import com.galdefen.lib.video.PlayProgressChangeMessage
import com.galdefen.lib.video.playback.PlayBackActivity
import com.galdefen.lib.video.vod.legacy.VodCourseActivity
import com.galdefen.stub.server.BackendServer
import com.galdefen.stub.server.EnrollApiRoutes
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.jalranix.android.course.enrolldetail.EnrolledCourseDetailAdapter
import com.jalranix.android.course.enrolldetail.EnrolledCourseDetailsActivity
import com.jalranix.android.course.enrolldetail.MeasureListView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.edu.todo.ielts.service.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyCoursesTest {
    private lateinit var server: BackendServer
    private lateinit var user: User

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty("app.host", server.baseUrl())
        HostConfigManager.init(RuntimeEnvironment.getApplication())
        // As App.onCreate does: the header interceptor reads utilcode's app on OkHttp's threads.
        Utils.init(RuntimeEnvironment.getApplication())
        user = Gson().fromJson(server.login(server.userByMobile("13900001111", true)), User::class.java)
        UserManager.getInstance(RuntimeEnvironment.getApplication()).login(UserManager.LoginType.VERIFY_CODE, user)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun enrol(vararg ids: Int) = ids.forEach { EnrollApiRoutes.enrol(server, server.users().getAsJsonObject(user.id.toString()), it) }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out")
            Thread.sleep(5)
        }
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    private fun openList() = Robolectric.buildActivity(EnrolledCourseListActivity::class.java).setup().get()

    /** The course titles the first tab's list shows. */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        (list.adapter as MyCourseListAdapter).data[it].name
    }

    @Test
    fun myCoursesShowTabsRemindDotsAndRefresh() {
        enrol(101, 102, 201)
        val activity = openList()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("公开课/特训班", "顾问推荐", "精品课程"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        // The advisor tab holds a course its page has not shown yet; the third tab has none.
        waitFor { tabs.getTabAt(1)!!.customView!!.findViewById<View>(R.id.dot).visibility == View.VISIBLE }
        assertEquals(View.GONE, tabs.getTabAt(2)!!.customView!!.findViewById<View>(R.id.dot).visibility)

        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(listOf("小作文图表题精讲", "雅思写作7分冲刺直播课"), titles(list))

        enrol(104)
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitFor { list.adapter?.itemCount == 3 }
        assertEquals("写作30天特训班", titles(list)[0])
    }

    @Test
    fun emptyFirstTabRecommendsCoursesAndEnrollingOneMovesItIntoMyCourses() {
        val activity = openList()
        val container = activity.findViewById<ViewGroup>(R.id.course_recommend_container)
        waitFor { container.visibility == View.VISIBLE && (container.getChildAt(0) as? RecyclerView)?.adapter?.itemCount == 5 }
        val recommend = container.getChildAt(0) as RecyclerView
        recommend.measure(1080, 10000); recommend.layout(0, 0, 1080, 10000)
        val row = recommend.getChildAt(1)
        // The title waits for the label image that goes in front of it.
        waitFor { texts(row).any { it.trim() == "雅思写作7分冲刺直播课" } }
        assertTrue(texts(row).contains("报名仅剩  "))
        row.findViewById<View>(R.id.btnAction).performClick()
        waitFor { EnrollApiRoutes.isEnrolled(server, server.users().getAsJsonObject(user.id.toString()), 101) }

        val again = openList()
        val list = again.findViewById<RecyclerView>(R.id.list_view)
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals(listOf("雅思写作7分冲刺直播课"), titles(list))
        assertEquals(View.GONE, again.findViewById<View>(R.id.course_recommend_container).visibility)
    }

    @Test
    fun loadMorePagesByOffsetUntilAShortPage() {
        val catalog = server.data("HomeApi").getAsJsonArray("courses")
        val template = catalog[0].asJsonObject
        (1..12).forEach { n ->
            catalog.add(template.deepCopy().apply { addProperty("courseId", 900 + n); addProperty("name", "课程$n") })
            enrol(900 + n)
        }
        val activity = openList()
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitFor { list.adapter?.itemCount == 10 }
        assertEquals("课程12", titles(list)[0])
        refresh.autoLoadMore()
        waitFor { list.adapter?.itemCount == 12 }
        assertEquals(listOf("课程2", "课程1"), titles(list).takeLast(2))
        waitFor { texts(refresh.refreshFooter!!.view).contains("已加载全部") }
    }

    private fun openDetails(courseId: Int): EnrolledCourseDetailsActivity {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), EnrolledCourseDetailsActivity::class.java)
            .putExtra("id", courseId.toString())
        return Robolectric.buildActivity(EnrolledCourseDetailsActivity::class.java, intent).setup().get()
    }

    private fun adapter(activity: EnrolledCourseDetailsActivity) =
        activity.findViewById<MeasureListView>(R.id.listview).adapter as EnrolledCourseDetailAdapter?

    private fun row(activity: EnrolledCourseDetailsActivity, i: Int) =
        adapter(activity)!!.getView(i, null, activity.findViewById(R.id.listview))

    @Test
    fun detailsShowHeaderLessonStatesAndNewProgress() {
        enrol(101)
        val activity = openDetails(101)
        waitFor { adapter(activity) != null }
        assertEquals("雅思写作7分冲刺直播课: 论证段落展开", activity.findViewById<TextView>(R.id.kecheng_name).text.toString())
        assertEquals("进入直播", activity.findViewById<TextView>(R.id.study).text.toString())
        assertEquals(listOf("看回放", "直播中", "未开始", "回放生成中"),
            (0 until 4).map { row(activity, it).findViewById<TextView>(R.id.study).text.toString() })

        // A player reports a new position: the page reloads and shows it.
        server.state("lessonProgress").addProperty("${user.id}/101/10101", 754_000)
        EventBus.getDefault().post(PlayProgressChangeMessage("101", "10101", 754_000, 5_400_000))
        waitFor { row(activity, 0).findViewById<TextView>(R.id.study).text.toString() == "已看至12:34" }
    }

    @Test
    fun eachLessonStateOpensItsScreen() {
        enrol(101, 104)
        val live = openDetails(101)
        waitFor { adapter(live) != null }
        val started = shadowOf(live)
        row(live, 1).performClick()
        started.nextStartedActivity.let {
            assertEquals("com.galdefen.lib.video.live.LiveRoomActivity", it.component!!.className)
            assertEquals("10102", it.getStringExtra("live_id"))
        }
        row(live, 0).performClick()
        started.nextStartedActivity.let {
            assertEquals(PlayBackActivity::class.java.name, it.component!!.className)
            assertEquals("10101", it.getStringExtra("lesson_id"))
        }
        row(live, 2).performClick()
        assertEquals("课程未开始", ShadowToast.getTextOfLatestToast())
        row(live, 3).performClick()
        assertEquals("回放生成中", ShadowToast.getTextOfLatestToast())
        assertNull(started.nextStartedActivity)

        val recorded = openDetails(104)
        waitFor { adapter(recorded) != null }
        row(recorded, 1).performClick()
        shadowOf(recorded).nextStartedActivity.let {
            assertEquals(VodCourseActivity::class.java.name, it.component!!.className)
            assertEquals("10402", it.getStringExtra("lessonId"))
        }
    }
}

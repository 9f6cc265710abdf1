/*
 * Runs the writing section against the stub backend: the home tab, forecast pages and their
 * history, past-exam topic lists with paging, a topic's essay, approach and image screens, the
 * image preview, and recovery after a backend outage. Screens are built one after another from the
 * intent the previous one started, through start, which also checks the started class. Lists fill
 * in asynchronously, so waitForList polls the view tree for a shown, populated RecyclerView whose
 * adapter matches a type and a condition. descendants and textsOf search views, including dialog
 * fragments' windows.
 */
package com.galdefen.ielts.business.writing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.edu.todo.ielts.framework.views.ViewState
import com.galdefen.ielts.business.writing.forecast.ForecastHistoryActivity
import com.galdefen.ielts.business.writing.forecast.ForecastItemAdapter
import com.galdefen.ielts.business.writing.forecast.ForecastWritingActivity
import com.galdefen.ielts.business.writing.home.EntranceActivity
import com.galdefen.ielts.business.writing.home.EntranceViewModel
import com.galdefen.ielts.business.writing.home.WritingTabFragment
import com.galdefen.ielts.business.writing.task.WritingSampleActivity
import com.galdefen.ielts.business.writing.task.WritingThoughtsActivity
import com.galdefen.ielts.business.writing.topic.TopicTaskCategoryViewModel
import com.galdefen.ielts.business.writing.topic.WritingTopicActivity
import com.galdefen.stub.server.BackendServer
import com.galdefen.writing.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WritingJobsTest : TestSupport() {

    @Test
    fun writingHomeShowsCardsCourseAndRules() {
        // A plain AppCompatActivity hosts the tab fragment, so the fragment is tested without a
        // screen of its own.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views can be looked up next.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WritingTabFragment()).commitNow()
        val title = host.findViewById<TextView>(R.id.forecastTitle)
        // The title fills in only once the stub backend's home data arrives.
        waitUntil { title.text == "12月写作预测" }
        assertEquals(4, host.findViewById<ViewGroup>(R.id.tagList).childCount)
        // Delivered again to the same view (a reload, or a load begun before the view was made
        // again), the row keeps its four tags.
        val model = ViewModelProvider(host.supportFragmentManager.fragments[0]).get(EntranceViewModel::class.java)
        // Loads the home data again into the same views; the tag count must stay four, not grow.
        model.getHomeData()
        waitUntil { model.homeDataLiveData.isLoadSuccess }
        assertEquals(4, host.findViewById<ViewGroup>(R.id.tagList).childCount)
        assertEquals("写作真题", host.findViewById<TextView>(R.id.previousExams).text.toString())
        val course = host.findViewById<View>(R.id.recommendCourseLayout)
        assertEquals(View.VISIBLE, course.visibility)
        assertTrue(host.findViewById<TextView>(R.id.recommendTitle).text.startsWith("雅思写作7分冲刺直播课"))

        course.performClick()
        val courseIntent = shadowOf(host).nextStartedActivity
        // The course screen is started by class name only, with the shown course in its id extra.
        assertEquals("com.jalranix.android.course.courseintro.CourseIntroActivity", courseIntent.component?.className)
        assertEquals("101", courseIntent.getStringExtra("id"))

        host.findViewById<View>(R.id.rule_intro).performClick()
        // The rules text appears in a dialog fragment's window, which textsOf also searches.
        waitUntil { textsOf(host).any { it.contains("60分钟") } }
    }

    @Test
    fun forecastPagesScenesCardsAndHistory() {
        val entrance = Robolectric.buildActivity(EntranceActivity::class.java).setup().get()
        // Waiting for the title makes sure home data has loaded before the forecast entrance is
        // tapped.
        waitUntil { entrance.findViewById<TextView>(R.id.forecastTitle).text.isNotEmpty() }
        entrance.findViewById<View>(R.id.predictionEntranceLayout).performClick()
        val forecast = start<ForecastWritingActivity>(entrance)
        assertEquals(View.VISIBLE, forecast.findViewById<View>(R.id.tv_history_forecast).visibility)

        // Page 0 is task 1 (charts): scene tabs "全部" + its scenes, cards with stars and stem images.
        val cards = waitForList<ForecastItemAdapter>(forecast) { it.itemCount == 3 }
        // The scene tabs are the first tab layout inside the pager.
        val tabs = forecast.findViewById<ViewGroup>(R.id.view_pager)
            .descendants<WritingCategoryTabLayout>().first()
        // More than one tab means 全部 plus at least one scene.
        assertTrue(tabs.adapter!!.itemCount > 1)
        val card = cards.getChildAt(0)
        assertEquals(5f, card.findViewById<android.widget.RatingBar>(R.id.rating_bar).rating)
        assertTrue(card.findViewById<TextView>(R.id.rich_text).text.isNotEmpty())
        // The first card's stem carries one image.
        assertEquals(1, card.findViewById<ViewGroup>(R.id.image_container).childCount)

        // Page 1 is task 2.
        forecast.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // Task 2 of the same month has five cards.
        waitForList<ForecastItemAdapter>(forecast) { it.itemCount == 5 }

        forecast.findViewById<View>(R.id.tv_history_forecast).performClick()
        val history = start<ForecastHistoryActivity>(forecast)
        val rows = history.findViewById<RecyclerView>(R.id.recycler_view)
        // Both the adapter count and the laid-out rows must reach three before rows are read.
        waitUntil { rows.adapter?.itemCount == 3 && rows.childCount == 3 }
        // Row 0 is a year header, not a month.
        assertEquals("2026年", (rows.getChildAt(0) as TextView).text.toString())
        rows.getChildAt(2).performClick()
        val november = start<ForecastWritingActivity>(history)
        // A forecast opened from history has no link back to history.
        assertEquals(View.GONE, november.findViewById<View>(R.id.tv_history_forecast).visibility)
        waitForList<ForecastItemAdapter>(november) { it.itemCount == 2 }
    }

    @Test
    fun pastExamsTasksCategoriesAndPaging() {
        val entrance = Robolectric.buildActivity(EntranceActivity::class.java).setup().get()
        entrance.findViewById<View>(R.id.examEntranceLayout).performClick()
        val topics = start<WritingTopicActivity>(entrance)
        // Counts here are the topics plus one further adapter item.
        waitForList<RecyclerView.Adapter<*>>(topics) { it.itemCount == 8 + 1 }

        topics.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // Task 2's first page holds 20 topics.
        val list = waitForList<RecyclerView.Adapter<*>>(topics) { it.itemCount == 20 + 1 }
        // Scrolling to the end loads the next page of 20 (offset 20: the last 4).
        list.scrollToPosition(20)
        // Reaching the end asks for offset 20, which returns the last 4, so 20 + 4 = 24 topics.
        waitUntil { list.adapter!!.itemCount == 24 + 1 }
        // The list's page moves on only after a page with topics: past page 2, not past an empty page 3.
        val model = ViewModelProvider(FragmentManager.findFragment(list)).get(TopicTaskCategoryViewModel::class.java)
        // Two pages with topics have been loaded, so the index stands at 2.
        assertEquals(2, model.pageIndex)
        // Asks for one more page directly; the backend has none left.
        val third = model.getMoreTopic(0)
        waitUntil { third.value?.viewState == ViewState.EMPTY }
        // An empty page leaves the index where it was.
        assertEquals(2, model.pageIndex)
        // Among all tab layouts in the window, the one with seven categories is the task 2
        // category bar.
        val tabs = list.parent.parent.let { it as View }.rootView.descendants<WritingCategoryTabLayout>()
            .first { it.adapter!!.itemCount == 7 }
        // Choosing the second category reloads the list with its four topics.
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitForList<RecyclerView.Adapter<*>>(topics) { it.itemCount == 4 + 1 }
    }

    @Test
    fun topicOpensModelEssayApproachAndImagePreview() {
        // Opened straight from an intent carrying a month id and label.
        val forecast = Robolectric.buildActivity(ForecastWritingActivity::class.java,
            Intent().putExtra("month_id", "F202612").putExtra("month_des", "12月")).setup().get()
        // The toolbar title joins the month label with 预测.
        assertEquals("12月预测", forecast.findViewById<TextView>(R.id.tool_bar).text.toString())
        val card = waitForList<ForecastItemAdapter>(forecast) { it.itemCount == 3 }.getChildAt(0)

        card.findViewById<View>(R.id.model_article_button).performClick()
        val sample = start<WritingSampleActivity>(forecast)
        val essay = sample.findViewById<TextView>(R.id.answerSample)
        val analysis = sample.findViewById<TextView>(R.id.answerAnalyze)
        waitUntil { essay.text.isNotEmpty() && essay.visibility == View.VISIBLE }
        // The essay shows first; the analysis stays hidden until asked for.
        assertEquals(View.GONE, analysis.visibility)
        // The toggle swaps which of the two is visible.
        sample.findViewById<View>(R.id.showAnalyze).performClick()
        assertEquals(View.VISIBLE, analysis.visibility)
        assertEquals(View.GONE, essay.visibility)
        assertTrue(analysis.text.isNotEmpty())

        card.findViewById<View>(R.id.high_score_thinking_button).performClick()
        val thoughts = start<WritingThoughtsActivity>(forecast)
        waitUntil { thoughts.findViewById<TextView>(R.id.taskDesc).text.isNotEmpty() }

        // Tapping the stem image opens the preview on its single image.
        card.findViewById<ViewGroup>(R.id.image_container).getChildAt(0).performClick()
        val preview = start<ImagePreviewActivity>(forecast)
        assertEquals("1/1", preview.findViewById<TextView>(R.id.indicator).text.toString())
    }

    @Test
    fun imagePreviewSwipesThroughManyImages() {
        val from = caller()
        // Twelve copies of one image make a pager long enough for pages to be dropped.
        ImagePreviewActivity.show(from, 0, List(12) { ImageDescriptor(server.baseUrl() + "files/float.png", 72, 72) })
        val preview = start<ImagePreviewActivity>(from)
        val pager = preview.findViewById<ViewPager>(R.id.image_view_pager)
        // Past page 6 the pages furthest behind leave the pager's window
        for (i in 1 until 12) {
            // No smooth scroll, so each step settles at once.
            pager.setCurrentItem(i, false)
            idle()
        }
        assertEquals("12/12", preview.findViewById<TextView>(R.id.indicator).text.toString())
        assertEquals(6, pager.childCount)
    }

    @Test
    fun backendErrorShowsReloadThatRecovers() {
        // Parses the port from the base URL: one ending in :8080/ gives 8080/ after the last
        // colon, then 8080.
        val port = server.baseUrl().substringAfterLast(':').trimEnd('/').toInt()
        // With the backend down, the first load fails and the state frame shows its error view.
        server.stop()
        val entrance = Robolectric.buildActivity(EntranceActivity::class.java).setup().get()
        // The first button inside the state frame is taken as the reload button.
        val reload = entrance.findViewById<ViewGroup>(R.id.stateFrame).descendants<Button>().first()
        waitUntil { reload.isShown }
        // Restarted on the same port, so the unchanged base URL reaches it again.
        server = BackendServer.start(port)
        reload.performClick()
        waitUntil { entrance.findViewById<TextView>(R.id.forecastTitle).text == "12月写作预测" }
        // A successful reload hides the error view again.
        assertTrue(!reload.isShown)
    }

    /**
     * Takes the next started intent, checks that it names A, and builds that activity from it.
     */
    private inline fun <reified A : Activity> start(from: Activity): A {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(A::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /** The shown list whose adapter is an [T] and fits [cond]. */
    private inline fun <reified T : RecyclerView.Adapter<*>> waitForList(activity: Activity, crossinline cond: (T) -> Boolean): RecyclerView {
        // Set inside the polled block and read once waiting ends.
        var found: RecyclerView? = null
        waitUntil {
            found = activity.window.decorView.descendants<RecyclerView>().firstOrNull {
                // Tab layouts are RecyclerViews too, so they are skipped. childCount > 0 requires
                // rows to be laid out, not only counted.
                it.isShown && it !is WritingCategoryTabLayout && (it.adapter as? T)?.let(cond) == true && it.childCount > 0
            }
            found != null
        }
        return found!!
    }

    /**
     * Texts from the activity's window plus those in child fragments' dialogs, which live in
     * separate windows.
     */
    private fun textsOf(activity: Activity): List<String> =
        activity.window.decorView.rootView.descendants<TextView>().map { it.text.toString() } +
            (activity as AppCompatActivity).supportFragmentManager.fragments.flatMap { f ->
                f.childFragmentManager.fragments.mapNotNull { (it as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView }
            }.flatMap { it.descendants<TextView>() }.map { it.text.toString() }

    /**
     * Typed shortcut over the shared descendants helper, starting from this view.
     */
    private inline fun <reified V : View> View.descendants(): List<V> = descendants(this, V::class.java)
}

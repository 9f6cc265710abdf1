/*
 * Tests CourseTabFragment inside a bare AppCompatActivity against the test backend. The covered
 * cases are type tabs, list rows, the sign-up countdown, free enrolment with calendar events, the
 * micro-course page and its teacher banner, row rebinding, and re-attaching the fragment. RxJava's
 * computation scheduler is replaced by a TestScheduler, so countdown ticks happen only when a test
 * triggers or advances it. Network responses are still handled on the main looper that waitUntil
 * runs. Rows are reached by laying the RecyclerView out tall enough for every row to get a view
 * holder.
 */
package com.galdefen.writing.home.coursetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galdefen.writing.R;
import com.galdefen.writing.TestSupport;
import com.google.android.material.tabs.TabLayout;
import com.jalranix.android.course.courseintro.CourseIntroActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CourseTabTest extends TestSupport {
    /**
     * One virtual clock per test instance; its time moves only through triggerActions and
     * advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void tearDown() {
        // Removes the scheduler hook, so later tests get RxJava's real computation scheduler.
        RxJavaPlugins.reset();
    }

    /** The course tab in a host activity, with the first type's list loaded. */
    private RecyclerView openCourseTab(AppCompatActivity[] host) {
        // Installed before the fragment exists, so any timer it creates runs on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists before the wait starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CourseTabFragment.newInstance()).commitNow();
        host[0] = activity;
        // The list appears only once the first type's data has arrived from the backend and filled
        // the adapter.
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        // The activity goes back to the caller through host[0], since the method returns only the
        // list.
        return activity.findViewById(R.id.recyclerView);
    }

    /** The row at a position, after a layout pass of the list. */
    private static View row(RecyclerView list, int position) {
        // 1080×20000 px is tall enough for all eight rows. A shorter layout could leave off-screen
        // positions without a holder, and the call below would then fail on null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // The holder currently bound to this position; its views are the ones the test reads and
        // clicks.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void typeTabsListsCountdownTimeoutAndRefresh() {
        login("13900000001");
        AppCompatActivity[] host = new AppCompatActivity[1];
        RecyclerView list = openCourseTab(host);

        TabLayout tabs = host[0].findViewById(R.id.tabLayout);
        // The backend's course types become the tabs, in order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("公开课", tabs.getTabAt(0).getText().toString());
        assertEquals("微课堂", tabs.getTabAt(1).getText().toString());
        // Two categories of type 19: headers and six courses.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("直播公开课", text(row(list, 0), R.id.headerText));

        // 101's sign-up ends in two hours: its countdown runs, a second per tick.
        View live = row(list, 1);
        assertEquals("报名仅剩  ", text(live, R.id.hintText));
        // Runs the tick due at virtual time zero, which fills the countdown fields. With just
        // under two hours left (about 1:59:59), the hour field reads "01".
        clock.triggerActions();
        waitUntil(() -> "01".equals(text(live, R.id.hour)));
        int second = Integer.parseInt(text(live, R.id.second));
        // One virtual second later the seconds field drops by one, wrapping at zero: 37 becomes
        // 36, and 0 becomes 59.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        waitUntil(() -> Integer.parseInt(text(live, R.id.second)) == (second + 59) % 60);
        // 103's sign-up has ended: the row shows the deadline instead of a countdown.
        assertEquals("报名截止  ", text(row(list, 4), R.id.hintText));

        SmartRefreshLayout refresh = host[0].findViewById(R.id.refreshLayout);
        // The page's own finishRefresh(2000) would cancel a refresh started before it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A delay of 0 starts the refresh at once; true means the layout accepted it.
        assertTrue(refresh.autoRefresh(0));
        // The state returns to None when the refresh ends, and reloading gives the same eight
        // rows.
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void freeEnrolmentFromARowShowsEnrolled() {
        login("13900000002");
        // Enrolling writes to the device calendar, so the provider and both calendar permissions
        // are set up first.
        calendar();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        AppCompatActivity[] host = new AppCompatActivity[1];
        RecyclerView list = openCourseTab(host);
        // Position 2 is course 102, which is not enrolled yet.
        assertEquals("立即报名", text(row(list, 2), R.id.btnAction));

        row(list, 2).findViewById(R.id.btnAction).performClick();
        waitUntil(() -> "报名成功".equals(text(row(list, 2), R.id.btnAction)));
        // The backend recorded an enrolment for course 102.
        assertTrue(server.state("EnrollApi").toString().contains("\"courseId\":102"));
        // Two event rows are expected once the enrolment's calendar writes are done.
        waitUntil(() -> calendarRows("events").size() == 2);

        // 101 enrolled while its two-hour countdown runs: the countdown's end leaves it enrolled.
        row(list, 1).findViewById(R.id.btnAction).performClick();
        waitUntil(() -> "报名成功".equals(text(row(list, 1), R.id.btnAction)));
        // Three virtual hours pass 101's two-hour deadline, so its countdown's end action runs.
        clock.advanceTimeBy(3, TimeUnit.HOURS);
        idle();
        // The button still shows enrolled rather than the closed state.
        assertEquals("报名成功", text(row(list, 1), R.id.btnAction));
    }

    @Test
    public void microCourseRowAndTeacherBannerOpenTheirCourseIntros() {
        AppCompatActivity[] host = new AppCompatActivity[1];
        openCourseTab(host);
        ((TabLayout) host[0].findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The 微课堂 page is the one whose header holds the teacher banner.
        View[] page = new View[1];
        // Both pages are child fragments of the tab; only the micro-course page fills
        // containerLayout with the banner, so the scan picks that page.
        waitUntil(() -> {
            for (Fragment f : host[0].getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                View v = f.getView();
                if (v != null && ((ViewGroup) v.findViewById(R.id.containerLayout)).getChildCount() > 0) page[0] = v;
            }
            return page[0] != null;
        });
        RecyclerView list = page[0].findViewById(R.id.recyclerView);
        assertEquals("1. 5分钟搞懂让步状语从句", text(row(list, 1), R.id.microTitle));

        row(list, 1).performClick();
        Intent intro = shadowOf(app()).getNextStartedActivity();
        assertEquals(CourseIntroActivity.class.getName(), intro.getComponent().getClassName());
        // The micro-course row opens its own course's intro, 201.
        assertEquals("201", intro.getStringExtra("id"));
        // The first teacher, 李老师, leads to 101.
        ((View) page[0].findViewById(R.id.bannerImage).getParent()).performClick();
        assertEquals("101", shadowOf(app()).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aReusedRowShowsItsNewCourseOnly() {
        AppCompatActivity[] host = new AppCompatActivity[1];
        RecyclerView list = openCourseTab(host);
        View reused = row(list, 1);
        clock.triggerActions();
        // Starts 101's countdown on this holder before it is rebound.
        waitUntil(() -> "01".equals(text(reused, R.id.hour)));
        // 101's row, its countdown running, is bound to 102 while label images are slow to come.
        Glide.with(host[0]).pauseRequests();
        // Rebinds the same holder to position 2 directly, as recycling does, while the old
        // countdown is still scheduled.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(reused), 2);
        // trim, because the title view may carry padding spaces around the text.
        assertEquals("小作文图表题精讲", text(reused, R.id.publicTitle).trim());
        Glide.with(host[0]).resumeRequests();
        // 101's countdown would have ended within three hours; 102 has none and stays open.
        clock.advanceTimeBy(3, TimeUnit.HOURS);
        idle();
        assertEquals("立即报名", text(reused, R.id.btnAction));
        assertEquals("小作文图表题精讲", text(reused, R.id.publicTitle).trim());
    }

    @Test
    public void aViewMadeAgainObservesTheCourseTypesOnce() {
        AppCompatActivity[] host = new AppCompatActivity[1];
        openCourseTab(host);
        FragmentManager fm = host[0].getSupportFragmentManager();
        Fragment tab = fm.getFragments().get(0);
        // Detaching destroys the fragment's view, and observers tied to that view's lifecycle go
        // with it.
        fm.beginTransaction().detach(tab).commitNow();
        // No observer outlives the destroyed view.
        assertFalse(new ViewModelProvider(tab).get(CourseViewModel.class).getCoursePageLiveData().hasObservers());
        // Attaching builds a new view, which registers its observer again.
        fm.beginTransaction().attach(tab).commitNow();
        idle();
        // The new view shows two tabs, the same count as the first view showed.
        assertEquals(2, ((TabLayout) host[0].findViewById(R.id.tabLayout)).getTabCount());
    }
}

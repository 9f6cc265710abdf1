/*
 * Runs the course intro screen against the test server for free, paid, reloaded and re-targeted
 * cases. open builds the activity for a course id and waits until the name view is filled, which
 * marks the arrival of the course data. Enrolment is checked on two sides: the bottom bar
 * switching to its study button, and the server's per-user enrolment list read through enrolled.
 * The image-page helpers find the intro image fragment that currently has a view and count its
 * data; the reload test uses that count to catch images added twice.
 */
package com.jalranix.android.course.courseintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.edu.todo.ielts.service.R;
import com.galdefen.android.framework.user.User;
import com.galdefen.writing.TestSupport;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseIntroTest extends TestSupport {

    static CourseIntroActivity open(String courseId) {
        Intent intent = new Intent(app(), CourseIntroActivity.class).putExtra("id", courseId);
        CourseIntroActivity activity = Robolectric.buildActivity(CourseIntroActivity.class, intent).setup().get();
        waitUntil(() -> text(activity.findViewById(R.id.name)).length() > 0);
        return activity;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static boolean enrolled(User user, int courseId) {
        JsonElement list = server.state("EnrollApi").get(String.valueOf(user.getId()));
        // A user with no enrolments has no entry, which reads as not enrolled; otherwise the
        // stored list's JSON text is searched for the course id field.
        return list != null && list.toString().contains("\"courseId\":" + courseId);
    }

    @Test
    public void freeCourseShowsItsIntroAndEnrolsWithLessonReminders() {
        User user = login("13900000101");
        calendar();
        // Both calendar permissions are granted before opening, so the free enrolment below writes
        // events without the permission notice that the next test answers.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        CourseIntroActivity activity = open("101");

        assertEquals("雅思写作7分冲刺直播课", text(activity.findViewById(R.id.name)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.classbj).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals("课程介绍", tabs.getTabAt(0).getText().toString());
        assertEquals("主讲老师", tabs.getTabAt(1).getText().toString());
        // Sign-up ends in 2 hours, inside its 24-hour window: the countdown runs.
        View countdown = activity.findViewById(R.id.timeCountdown);
        waitUntil(() -> countdown.getVisibility() == View.VISIBLE);
        // Two hours less the one second that the first tick already counts down (see
        // CountdownRulesTest) is 1:59:59, so the two-digit hour field reads 01.
        assertEquals("01", text(countdown.findViewById(R.id.hour)));
        // The lesson tab lists the course's four lessons once shown.
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The lesson page is created only once the pager reaches it, so its list and adapter may
        // still be null while polling.
        waitUntil(() -> {
            RecyclerView lessons = activity.findViewById(R.id.recycler_view);
            return lessons != null && lessons.getAdapter() != null && lessons.getAdapter().getItemCount() == 4;
        });

        activity.findViewById(R.id.freeEnrollButton).performClick();
        waitUntil(() -> activity.findViewById(R.id.startStudyButton) != null);
        assertTrue(enrolled(user, 101));
        assertEquals(View.GONE, countdown.getVisibility());
        // Each lesson gets one calendar event and one reminder, so this four-lesson course gives
        // four of each, with the reminder set 15 minutes ahead.
        waitUntil(() -> calendarRows("events").size() == 4);
        assertEquals(4, calendarRows("reminders").size());
        assertEquals(15, (int) calendarRows("reminders").get(0).getAsInteger(CalendarContract.Reminders.MINUTES));

        activity.findViewById(R.id.startStudyButton).performClick();
        Intent study = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.jalranix.android.course.enrolldetail.EnrolledCourseDetailsActivity", study.getComponent().getClassName());
        assertEquals("101", study.getStringExtra("id"));

        // Adding the teacher opens the course's teacher link.
        activity.findViewById(R.id.addTeacherButton).performClick();
        assertEquals(server.baseUrl() + "files/wechat.html?course=101",
                shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void denyingTheCalendarPermissionStillEnrols() {
        User user = login("13900000102");
        calendar();
        CourseIntroActivity activity = open("102");

        activity.findViewById(R.id.freeEnrollButton).performClick();
        // Without a grant, the enroll click shows the permission notice; the wait also requires
        // the notice to be showing, not just created.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开启日历权限可以把课程添加到日历提醒中", text(notice.findViewById(android.R.id.message)));
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        waitUntil(() -> activity.findViewById(R.id.startStudyButton) != null);
        assertEquals("报名成功", latestToast());
        assertTrue(enrolled(user, 102));
        assertTrue(calendarRows("events").isEmpty());
    }

    @Test
    public void paidCourseConsultsAndBuyingEndsUnpaid() {
        login("13900000302");
        CourseIntroActivity activity = open("302");

        activity.findViewById(R.id.consultLayout).performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.meiqia.meiqiasdk.activity.MQConversationActivity", chat.getComponent().getClassName());

        activity.findViewById(R.id.enrollButton).performClick();
        waitForToast("订单未支付");
        // Each getNextStartedActivity call takes its intent off the queue, so the chat intent read
        // above is already gone, and null here can only mean that the enroll click started
        // nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The shown intro images page. */
    static Fragment imagesPage(CourseIntroActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof UnKnownSizeImageListFragment && f.getView() != null) return f;
        }
        return null;
    }

    /** The images that page lists. */
    static int introImages(CourseIntroActivity activity) {
        Fragment f = imagesPage(activity);
        // A return of -1 means no image page has a view yet, so waits keep polling rather than
        // matching an empty list. getData counts only image items, while getItemCount in this
        // adapter library can also count header, footer and load-more views.
        return f == null ? -1 : ((BaseQuickAdapter<?, ?>) ((RecyclerView) f.getView()).getAdapter()).getData().size();
    }

    @Test
    public void introImagesStayOnceEachWhenViewOrActivityIsMadeAgain() {
        Intent intent = new Intent(app(), CourseIntroActivity.class).putExtra("id", "101");
        ActivityController<CourseIntroActivity> controller = Robolectric.buildActivity(CourseIntroActivity.class, intent).setup();
        // The first of 101's two images.
        waitUntil(() -> introImages(controller.get()) == 1);

        // Its view made again, as on return from the back stack.
        FragmentManager fm = controller.get().getSupportFragmentManager();
        Fragment images = imagesPage(controller.get());
        // Detaching and then attaching destroys and rebuilds the fragment's view but keeps the
        // fragment, so an observer tied to the old view must not leave a second copy of the first
        // image.
        fm.beginTransaction().detach(images).commitNow();
        fm.beginTransaction().attach(images).commitNow();
        idle();
        assertEquals(1, introImages(controller.get()));

        // Scrolled to the end: the next page.
        RecyclerView list = (RecyclerView) images.getView();
        // Scrolling to the adapter's last position reaches the end of the list, which is expected
        // to load the second image.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> introImages(controller.get()) == 2);

        // Rotation: a new activity and fragments, the same view models.
        controller.recreate();
        // After recreate, controller.get() returns the rebuilt activity, so the page is looked up
        // again instead of through the old images reference.
        waitUntil(() -> introImages(controller.get()) == 2);
        // Waiting for two, then idling and checking again, catches a copy added after the first
        // match.
        idle();
        assertEquals(2, introImages(controller.get()));
    }

    @Test
    public void aNewIntentShowsTheOtherCoursesPagesWithoutTheEarlierCountdown() {
        Intent intent = new Intent(app(), CourseIntroActivity.class).putExtra("id", "101");
        ActivityController<CourseIntroActivity> controller = Robolectric.buildActivity(CourseIntroActivity.class, intent).setup();
        CourseIntroActivity activity = controller.get();
        // The countdown view comes from the first course. newIntent reuses this activity, so this
        // same view must be hidden for course 102.
        View countdown = activity.findViewById(R.id.timeCountdown);
        waitUntil(() -> countdown.getVisibility() == View.VISIBLE);

        // 102's sign-up has no reminder window: no countdown.
        controller.newIntent(new Intent(app(), CourseIntroActivity.class).putExtra("id", "102"));
        waitUntil(() -> text(activity.findViewById(R.id.name)).equals("小作文图表题精讲"));
        assertEquals(View.GONE, countdown.getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitUntil(() -> {
            RecyclerView lessons = activity.findViewById(R.id.recycler_view);
            // Course 102 has three lessons where 101 has four, so this count shows that the lesson
            // page reloaded for the new id.
            return lessons != null && lessons.getAdapter() != null && lessons.getAdapter().getItemCount() == 3;
        });
    }
}

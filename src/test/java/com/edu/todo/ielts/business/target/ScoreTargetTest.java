/*
 * Robolectric tests of the score target onboarding, run against the test server that TestSupport
 * exposes. answer walks the four pages in one fixed order, with each test choosing how the exam
 * time is set. The tests then poll the server's saved target state under the logged-in user's id
 * and check the stored fields. drag turns a count of wheel items into one vertical touch gesture
 * on a WheelView.
 */
package com.edu.todo.ielts.business.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.galdefen.android.framework.user.User;
import com.contrarywind.view.WheelView;
import com.galdefen.writing.TestSupport;
import com.google.gson.JsonObject;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreTargetTest extends TestSupport {

    /**
     * Past score, exam time, status, target score: the answers are saved, the recommended courses
     * come from the backend, and joining one opens its jumpPath.
     */
    @Test
    public void answersAreSavedAndJoiningOpensTheCourse() {
        User user = login("+8613700000006");
        ScoreTargetActivity activity = Robolectric.buildActivity(ScoreTargetActivity.class).setup().get();
        // notSure is the exam-time answer here; the other answers come from answer, so the saved
        // record below has target 7, job state 在职 and no historyScore, since btnDidNot was picked.
        answer(activity, () -> click(activity, R.id.notSure));

        String id = String.valueOf(user.getId());
        // Saving happens asynchronously, so the test polls until the server holds a record under
        // this user's id.
        waitUntil(() -> server.state("target").has(id));
        JsonObject saved = server.state("target").getAsJsonObject(id);
        assertEquals("7", saved.get("target").getAsString());
        assertEquals("在职", saved.get("workstate").getAsString());
        assertFalse(saved.has("historyScore"));

        waitUntil(() -> activity.findViewById(R.id.recommendLayout).getVisibility() == View.VISIBLE);
        // Two pages in the pager mean two recommended courses came back from the server.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Called for its effect only, before the click; the later call's first intent is then
        // taken as the one nextStep started.
        startedIntents();
        click(activity, R.id.nextStep);
        assertTrue(activity.isFinishing());
        List<Intent> started = startedIntents();
        assertEquals("com.jalranix.android.course.courseintro.CourseIntroActivity",
                started.get(0).getComponent().getClassName());
        // The course intro screen receives the course id as its "id" extra.
        assertEquals("101", started.get(0).getStringExtra("id"));
    }

    /** Day 31 of next January, then the month moves to February: the day stays in February. */
    @Test
    public void examDayStaysWithinAShorterMonth() {
        User user = login("+8613700000007");
        ScoreTargetActivity activity = Robolectric.buildActivity(ScoreTargetActivity.class).setup().get();
        answer(activity, () -> {
            click(activity, R.id.nextYear);
            // Dragging 30 items from the first day lands on day 31 of January, as the test's own
            // comment describes.
            drag(activity.findViewById(R.id.wheelDay), 30);
            // One item later moves the month to February, where day 31 does not exist, so the day
            // wheel must end within February.
            drag(activity.findViewById(R.id.wheelMonth), 1);
        });

        String id = String.valueOf(user.getId());
        waitUntil(() -> server.state("target").has(id));
        Calendar february = Calendar.getInstance();
        february.set(february.get(Calendar.YEAR) + 1, Calendar.FEBRUARY, 1);
        // The expected date is next year's last day of February, e.g. "-02-28", or "-02-29" when
        // next year is a leap year.
        String day = february.get(Calendar.YEAR) + "-02-" + february.getActualMaximum(Calendar.DAY_OF_MONTH);
        String saved = server.state("target").getAsJsonObject(id).get("examinationtime").getAsString();
        // The stored exam time is a date, a space and more text; the saved value is the failure
        // message, so a wrong date shows what was stored.
        assertTrue(saved, saved.startsWith(day + " "));
    }

    /** Answers the four pages: no past score, the exam time by examTime, on the job, 7. */
    private static void answer(ScoreTargetActivity activity, Runnable examTime) {
        // Runs pending work first so the first page is ready before it is clicked.
        idle();
        click(activity, R.id.nextStep);
        click(activity, R.id.btnDidNot);
        click(activity, R.id.nextStep);
        examTime.run();
        click(activity, R.id.nextStep);
        click(activity, R.id.onJob);
        click(activity, R.id.nextStep);
        click(activity, R.id.score7);
        click(activity, R.id.nextStep);
    }

    /** Drags the wheel by whole items, as a finger would: positive moves to later items. */
    private static void drag(WheelView wheel, int items) {
        // With scaledDensity 1 this gives 48 pixels per item, so drag(wheel, 30) moves the finger
        // up by 1440 pixels.
        float itemHeight = 16 * wheel.getResources().getDisplayMetrics().scaledDensity * 3;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // The y offset is negative because moving the finger up brings later items into place.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, -items * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, -items * itemHeight, 0));
    }

    /** Skip in the header closes the onboarding. */
    @Test
    public void skipClosesTheOnboarding() {
        ScoreTargetActivity activity = Robolectric.buildActivity(ScoreTargetActivity.class).setup().get();
        idle();
        // No login is needed: skip finishes the activity before any answer is given.
        click(activity, R.id.btnSkip);
        assertTrue(activity.isFinishing());
    }
}

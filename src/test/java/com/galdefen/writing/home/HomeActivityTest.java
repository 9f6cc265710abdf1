/*
 * Exercises HomeActivity with a user logged in and the activity built before each test. The tests
 * cover bottom-bar tab switching, logout, press-back-twice to exit, the Mine tab's user details
 * and rows, the home tab's child fragment and the floating recommend button. Tabs are checked
 * through fragment tags made of the fragment's simple class name plus its index. One test reorders
 * the backend's routes so that the recommend request gets a null answer, while RxJava errors are
 * collected to prove none escape.
 */
package com.galdefen.writing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.galdefen.android.framework.user.User;
import com.galdefen.writing.TestSupport;
import com.galdefen.writing.R;
import io.reactivex.plugins.RxJavaPlugins;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends TestSupport {
    /**
     * Indexed like the bottom bar's children; assertTab looks each fragment up by name plus index,
     * e.g. "MineTabFragment2".
     */
    private static final String[] TABS = {"HomeTabFragment", "CourseTabFragment", "MineTabFragment"};
    private User user;
    private HomeActivity activity;

    @Before
    public void setUp() {
        user = login("13812345678");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void eachTabShowsAndLogoutReturnsHomeThenBackTwiceCloses() {
        // The activity opens on tab 0.
        assertTab(0);
        LinearLayout bar = activity.findViewById(R.id.bottomBar);
        // Bottom-bar child i selects tab i.
        bar.getChildAt(1).performClick();
        assertTab(1);
        bar.getChildAt(2).performClick();
        assertTab(2);

        // Logging out from the Mine tab brings the activity back to tab 0.
        activity.findViewById(R.id.logout).performClick();
        assertTab(0);
        bar.getChildAt(2).performClick();
        // Without a user, the Mine tab offers the login button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());

        // Three seconds of looper time first, so that work left pending by the tab switches and
        // the logout runs out here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The rule counts uptime. Robolectric's clock moves while the main looper runs (an animation
        // that a late response starts runs to its end there), so none runs between the presses.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns with a toast and keeps the activity open.
        assertEquals("再次点击退出", latestToast());
        assertFalse(activity.isFinishing());
        // The second press, with no looper run since the first, closes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mineShowsTheUserAndOpensEachScreen() {
        ((LinearLayout) activity.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        // Lets the Mine tab bind the logged-in user before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Name and phone come from the user that login created on the backend for this mobile.
        assertEquals(user.getUsername(), ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertEquals("13812345678", ((TextView) activity.findViewById(R.id.userPhone)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loginButton).getVisibility());
        // Each row click is checked against the next intent the activity started, in the order of
        // these calls.
        assertOpens(R.id.myCourses, "com.jalranix.android.course.enrolllist.EnrolledCourseListActivity");
        assertOpens(R.id.feedback, "com.galdefen.writing.feedback.FeedBackActivity");
        assertOpens(R.id.directionalPush, "com.galdefen.writing.DirectionalPushActivity");
        assertOpens(R.id.accountCancellation, "com.edu.todo.ielts.business.user.cancellation.AccountCancellationActivity");
    }

    @Test
    public void homeTabHostsTheWritingHomeAndTheRecommendButton() {
        // The home tab is tag "HomeTabFragment0", and it hosts the writing home as its first child
        // fragment.
        Fragment homeTab = activity.getSupportFragmentManager().findFragmentByTag("HomeTabFragment0");
        assertEquals("WritingTabFragment",
                homeTab.getChildFragmentManager().getFragments().get(0).getClass().getSimpleName());
        ImageView button = activity.findViewById(R.id.floatingButton);
        // The button is ready only once the recommend response has arrived and its image has
        // loaded as a bitmap.
        waitUntil(() -> button.getVisibility() == View.VISIBLE && button.getDrawable() instanceof BitmapDrawable);
        button.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalranix.android.course.courseintro.CourseIntroActivity", opened.getComponent().getClassName());
        // The recommended course's id, passed as a String extra.
        assertEquals("101", opened.getStringExtra("id"));
    }

    @Test
    public void aRecommendWithoutDataLeavesTheButtonHidden() {
        List<Throwable> errors = new ArrayList<>();
        // RxJava errors that no subscriber handles go into this list instead of the default
        // handler.
        RxJavaPlugins.setErrorHandler(errors::add);
        synchronized (server) { // the stand-in's lock on its routes: this answer goes ahead of its own
            // Adds a recommend route that answers null. It is appended last, and the next two
            // lines move it to the front of the list.
            server.get("recommend/oprate/info", r -> null);
            List<Object> routes = ReflectionHelpers.getField(server, "routes");
            routes.add(0, routes.remove(routes.size() - 1));
        }
        // A new activity, so its recommend request is made after the route change.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment homeTab = again.getSupportFragmentManager().findFragmentByTag("HomeTabFragment0");
        boolean[] answered = {false};
        // Any value posted to the recommend LiveData, even an empty one, marks the response as
        // handled.
        new ViewModelProvider(homeTab).get(HomeViewModel.class).getRecommendLiveData().observeForever(r -> answered[0] = true);
        try {
            waitUntil(() -> answered[0]);
            // Runs what the answer queued on the main looper before the button is checked.
            idle();
        } finally {
            // Reset in finally, so the handler doesn't reach later tests even when the wait times
            // out.
            RxJavaPlugins.reset();
        }
        // An empty list: the null answer caused no RxJava error.
        assertEquals(new ArrayList<Throwable>(), errors);
        assertEquals(View.GONE, again.findViewById(R.id.floatingButton).getVisibility());
    }

    /**
     * Clicks a row and expects the next started intent to name this activity class.
     */
    private void assertOpens(int row, String screen) {
        activity.findViewById(row).performClick();
        assertEquals(screen, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Only bottom-bar item [index] is selected and only its fragment is shown. */
    private void assertTab(int index) {
        // Commits pending fragment transactions and selection changes before checking.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bar = activity.findViewById(R.id.bottomBar);
        for (int i = 0; i < TABS.length; i++) {
            // Exactly the item at index is selected.
            assertEquals(i == index, bar.getChildAt(i).isSelected());
            Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(TABS[i] + i);
            // A fragment that was never created counts as not shown, so untouched tabs pass as
            // long as they are absent.
            assertEquals(i == index, tab != null && tab.isAdded() && !tab.isHidden());
        }
    }
}

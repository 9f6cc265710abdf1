/*
 * Shows the small popup ad through PopupAdHelper on a plain FragmentActivity, with a user logged
 * in. Tapping the ad's image opens the course intro for "101" and removes the dialog fragment. A
 * second showing, closed with its button, starts no activity.
 */
package com.galdefen.writing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.galdefen.writing.TestSupport;
import com.galdefen.writing.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupAdHelperTest extends TestSupport {

    @Before
    public void setUp() {
        login("13812345678");
    }

    @Test
    public void smallAdOpensItsLinkAndCloses() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PopupAdHelper helper = new PopupAdHelper(activity);
        helper.showSmallAd();
        // The ad appears asynchronously, after its data arrives.
        Dialog dialog = waitForAd(activity);
        dialog.findViewById(R.id.smallAdImage).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalranix.android.course.courseintro.CourseIntroActivity", opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("id"));
        // After the tap, the dialog fragment is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SmallAdDialog.TAG));

        // The same helper can show the ad again after the first was dismissed.
        helper.showSmallAd();
        waitForAd(activity).findViewById(R.id.closeSmallAd).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Waits for the tagged fragment and a showing dialog together, since either can exist before
     * the other.
     */
    private static Dialog waitForAd(FragmentActivity activity) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SmallAdDialog.TAG) != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}

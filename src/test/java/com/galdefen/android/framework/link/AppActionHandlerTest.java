/*
 * Checks that a link in the app's scheme with an unknown path is refused and starts no screen.
 */
package com.galdefen.android.framework.link;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.galdefen.writing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActionHandlerTest extends TestSupport {

    @Test
    public void unknownPathOpensNothing() {
        Activity activity = caller();
        // false means the handler did not take the link; the next check shows it started nothing
        // either.
        assertFalse(AppActionHandler.handleInnerAction(activity, Uri.parse("todoenapp://open/no/such/page")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

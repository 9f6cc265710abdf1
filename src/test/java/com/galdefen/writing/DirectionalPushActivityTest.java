/*
 * Checks that the directional push switch stores its state locally and sends it to the backend.
 * Each toggleOnce opens a fresh activity, clicks the switch once and tears the activity down, so
 * the second call starts from the state the first one stored. pushState reads the backend's map of
 * users to states, which must hold exactly one entry.
 */
package com.galdefen.writing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdefen.stub.server.BackendServer;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DirectionalPushActivityTest extends TestSupport {

    @Test
    public void toggleOffAndOnIsKeptAndSent() {
        login("13900001111");
        toggleOnce();
        // A freshly set-up activity supplies the context for reading the stored preference.
        assertFalse(GlobalSettingPreferences.Companion.getInstance(Robolectric.setupActivity(DirectionalPushActivity.class))
                .isDirectionalPushEnabled());
        // The switch starts on, so one click turns it off, which the backend receives as 0.
        waitUntil(() -> pushState(server) == 0);

        // reopened, the switch shows off, so one click turns it on again
        toggleOnce();
        waitUntil(() -> pushState(server) == 1);
        assertTrue(GlobalSettingPreferences.Companion.getInstance(Robolectric.setupActivity(DirectionalPushActivity.class))
                .isDirectionalPushEnabled());
    }

    /** The one user's state the backend holds, -1 while it holds none. */
    private static int pushState(BackendServer server) {
        JsonObject states = server.state("DirectionalpushApi");
        // Any other number of entries, including none, gives -1.
        return states.size() == 1 ? states.entrySet().iterator().next().getValue().getAsInt() : -1;
    }

    private static void toggleOnce() {
        ActivityController<DirectionalPushActivity> controller =
                Robolectric.buildActivity(DirectionalPushActivity.class).setup();
        controller.get().findViewById(R.id.tb_switch).performClick();
        controller.pause().stop().destroy();
    }
}

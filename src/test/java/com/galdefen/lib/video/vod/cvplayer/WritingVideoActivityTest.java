/*
 * Checks that WritingVideoActivity, started through its companion with a video URL, a title and an
 * id, plays that URL full screen. The activity's content root is a CVFullScreenPlayerView, its
 * play button pauses the ExoPlayer inside the activity's VodPlayer, and its back button finishes
 * the activity.
 */
package com.galdefen.lib.video.vod.cvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galdefen.ielts.business.writing.WritingVideoActivity;
import com.galdefen.lib.video.R;
import com.galdefen.lib.video.vod.cvplayer.playerview.CVFullScreenPlayerView;
import com.galdefen.writing.TestSupport;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WritingVideoActivityTest extends TestSupport {

    /** A topic video opens full screen on the backend's file, plays, pauses, and back returns. */
    @Test
    public void topicVideoPlaysFullScreenAndBackReturns() {
        Activity host = caller();
        String url = server.baseUrl() + "video/vod/topic-7.mp4";
        WritingVideoActivity.Companion.start(host, url, "Task 2 讲解", "7");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<WritingVideoActivity> controller = Robolectric.buildActivity(WritingVideoActivity.class, intent).setup();
        WritingVideoActivity activity = controller.get();
        // The player field is assigned some time after setup, so it is awaited before the
        // ExoPlayer is read from it.
        waitUntil(() -> field(activity, "player") != null);
        Player player = field(TestSupport.<VodPlayer>field(activity, "player"), "exoPlayer");
        // The URL is played exactly as given.
        assertEquals(url, player.getCurrentMediaItem().localConfiguration.uri.toString());
        // playWhenReady being true shows that playback starts on its own.
        assertTrue(player.getPlayWhenReady());
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof CVFullScreenPlayerView);

        view.findViewById(R.id.ib_play).performClick();
        // The pause takes effect at once, with no waiting.
        assertFalse(player.getPlayWhenReady());

        view.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}

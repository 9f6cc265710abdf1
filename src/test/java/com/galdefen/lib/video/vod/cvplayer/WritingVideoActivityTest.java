package com.galdefen.lib.video.vod.cvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galdefen.ielts.business.writing.WritingVideoActivity;
import com.galdefen.lib.video.R;
import com.galdefen.lib.video.VideoTestSupport;
import com.galdefen.lib.video.vod.cvplayer.entity.ICVPlayRecord;
import com.galdefen.lib.video.vod.cvplayer.playerview.CVFullScreenPlayerView;
import com.galdefen.stub.server.BackendServer;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WritingVideoActivityTest {

    /** A topic video opens full screen on the backend's file, plays, pauses, and back returns. */
    @Test
    public void topicVideoPlaysFullScreenAndBackReturns() {
        BackendServer server = VideoTestSupport.startBackend();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            String url = server.baseUrl() + "video/vod/topic-7.mp4";
            WritingVideoActivity.Companion.start(host, url, "Task 2 讲解", "7");
            Intent intent = shadowOf(host).getNextStartedActivity();
            ActivityController<WritingVideoActivity> controller = Robolectric.buildActivity(WritingVideoActivity.class, intent).setup();
            WritingVideoActivity activity = controller.get();
            VideoTestSupport.waitUntil(() -> VideoTestSupport.field(activity, "player") != null);
            Player player = VideoTestSupport.field(VideoTestSupport.<VodPlayer>field(activity, "player"), "exoPlayer");
            assertEquals(url, player.getCurrentMediaItem().localConfiguration.uri.toString());
            assertTrue(player.getPlayWhenReady());
            View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(view instanceof CVFullScreenPlayerView);

            view.findViewById(R.id.ib_play).performClick();
            assertFalse(player.getPlayWhenReady());

            view.findViewById(R.id.ib_back).performClick();
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static ICVPlayRecord record(long position, long duration, boolean completed) {
        return new ICVPlayRecord() {
            @Override public long getCurrentPosition() { return position; }
            @Override public long getDuration() { return duration; }
            @Override public long getMaxWatchPosition() { return position; }
            @Override public boolean isCompleted() { return completed; }
        };
    }

    /** A video resumes where it was left; a completed or fully watched one starts over. */
    @Test
    public void playRecordRules() {
        assertEquals(0L, VodPlayer.resumePosition(null));
        assertEquals(30_000L, VodPlayer.resumePosition(record(30_000, 60_000, false)));
        assertEquals(30_000L, VodPlayer.resumePosition(record(30_000, 0, false)));
        assertEquals(0L, VodPlayer.resumePosition(record(30_000, 60_000, true)));
        assertEquals(0L, VodPlayer.resumePosition(record(60_000, 60_000, false)));
    }
}

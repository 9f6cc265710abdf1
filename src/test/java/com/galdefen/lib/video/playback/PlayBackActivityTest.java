/*
 * Exercises the replay activity and its players against the test backend. Each test starts
 * PlayBackActivity through its static start with a course, a lesson, a title and a resume position
 * of 2000 ms, then reaches the activity's player, view models and chat list through its fields.
 * The first test walks one session through pause, seek, speed, full screen, the small window and
 * the leave dialog, and ends with the position reported to the backend. The second registers a
 * timeline and checks that the replay chat follows the player position forwards and backwards.
 */
package com.galdefen.lib.video.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.galdefen.android.framework.user.User;
import com.galdefen.lib.video.playback.bokecc.BokeccDocView;
import com.galdefen.lib.video.playback.cvplayer.CVFullScreenPlayerView;
import com.galdefen.lib.video.playback.cvplayer.CVSmallWindowPlayerView;
import com.galdefen.lib.video.playback.cvplayer.PlayBackPlayer;
import com.galdefen.lib.video.playback.cvplayer.PlayerSettings;
import com.galdefen.writing.TestSupport;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonParser;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest extends TestSupport {

    /**
     * A replay opens with the document large and the video playing from where it was left (no frame
     * is decoded here); it pauses, seeks, changes speed, goes full screen and back, closes and opens
     * the small window, asks before leaving and reports its position.
     */
    @Test
    public void replayPlaysWithDocumentAndSmallWindow() {
        // The finally block puts the stored playback speed back to 1x, since this test switches it
        // to 1.5x through the player settings, even when an assertion fails.
        try {
            User user = login("13812345678");
            enrol(user, 111);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // 2000L is the position in ms to resume from.
            PlayBackActivity.start(host, "111", "11101", "图表题的审题与结构", 2000L);
            Intent intent = shadowOf(host).getNextStartedActivity();
            ActivityController<PlayBackActivity> controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
            PlayBackActivity activity = controller.get();
            View content = activity.findViewById(R.id.content_parent);
            // content_parent stays hidden until the replay can be shown; a user without permission
            // keeps it hidden (see VodCourseActivityTest).
            TestSupport.waitUntil(() -> content.getVisibility() == View.VISIBLE);

            // The ExoPlayer inside the activity's PlayBackPlayer is read directly, so its media
            // item, position, speed and play state can be asserted.
            Player player = TestSupport.field(TestSupport.<PlayBackPlayer>field(activity, "playBackPlayer"), "exoPlayer");
            // The URL is built from room 11101, recording 11101 and the user's cc id for course
            // 111; only its prefix is checked.
            assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString()
                    .startsWith(server.baseUrl() + "video/replay/room-11101/rec-11101.mp4?userid=cc-111"));
            assertTrue(player.getCurrentPosition() >= 2000);   // and playing on
            ViewGroup large = activity.findViewById(R.id.full_screen_view_container);
            ViewGroup small = activity.findViewById(R.id.portrait_small_container);
            // The document takes the large container from the start.
            assertTrue(large.getChildAt(0) instanceof BokeccDocView);

            // the clip plays (on the player's own clock here) with the video in the small window; play pauses it
            PlayerControllerViewModel controllerViewModel = TestSupport.field(activity, "playerControllerViewModel");
            PlaybackCourseViewModel playbackViewModel = TestSupport.field(activity, "playbackViewModel");
            ViewGroup controls = activity.findViewById(R.id.player_controller_view_container);
            // The wait needs both a single small-window controls view and progress past 2000 ms,
            // which shows that playback moved on rather than only resuming.
            TestSupport.waitUntil(() -> controls.getChildCount() == 1 && player.isPlaying() && player.getCurrentPosition() > 2000);
            View smallControls = controls.getChildAt(0);
            assertTrue(smallControls instanceof CVSmallWindowPlayerView);
            assertEquals(View.VISIBLE, small.getVisibility());
            // While the video plays, ib_play pauses it, and the pause shows as playWhenReady
            // turning false.
            smallControls.findViewById(R.id.ib_play).performClick();
            TestSupport.waitUntil(() -> !player.getPlayWhenReady());

            // seek
            controllerViewModel.seek(5000L);
            // The seek goes through the controller view model, and because playback is paused the
            // position settles exactly on 5000.
            TestSupport.waitUntil(() -> player.getCurrentPosition() == 5000);

            // full screen, speed, and back
            smallControls.findViewById(R.id.ib_full_screen).performClick();
            // Going full screen swaps the controls for a CVFullScreenPlayerView and hides the
            // portrait top bar.
            TestSupport.waitUntil(() -> controls.getChildCount() == 1 && controls.getChildAt(0) instanceof CVFullScreenPlayerView);
            View fullControls = controls.getChildAt(0);
            assertEquals(View.GONE, activity.findViewById(R.id.vertical_top_container).getVisibility());
            fullControls.findViewById(R.id.tv_speed).performClick();
            // The speed list is built only after the tap, so the 1.5x entry is waited for, and its
            // parent row is the one clicked.
            TestSupport.waitUntil(() -> findByText(fullControls, "1.5x") != null);
            ((View) findByText(fullControls, "1.5x").getParent()).performClick();
            TestSupport.waitUntil(() -> player.getPlaybackParameters().speed == 1.5f);
            // Back from full screen returns to the small-window layout instead of leaving.
            activity.onBackPressed();
            TestSupport.waitUntil(() -> controls.getChildAt(0) instanceof CVSmallWindowPlayerView);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.vertical_top_container).getVisibility());

            // the switch closes the small window and opens it again; its button closes it
            controls.getChildAt(0).findViewById(R.id.ib_switch_video).performClick();
            // ib_switch_video toggles the small window: the first click hides it, and the second
            // shows it again with the video surface inside.
            TestSupport.waitUntil(() -> small.getVisibility() == View.GONE);
            controls.getChildAt(0).findViewById(R.id.ib_switch_video).performClick();
            TestSupport.waitUntil(() -> small.getVisibility() == View.VISIBLE);
            assertTrue(small.getChildAt(0) instanceof SurfaceView);
            // The close button hides the window and switches the layout to document large with the
            // video off.
            activity.findViewById(R.id.portrait_small_window_close_button).performClick();
            TestSupport.waitUntil(() -> small.getVisibility() == View.GONE);
            assertEquals(VideoDocType.DOC_LARGE_VIDEO_OFF, playbackViewModel.getVideoDocTypeLiveData().getValue());

            // leaving asks first, then the position reaches the backend
            activity.onBackPressed();
            // Back in the normal layout opens a confirm dialog instead of finishing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertFalse(activity.isFinishing());
            // Confirming the dialog is what finishes the activity.
            findByText(dialog.getWindow().getDecorView(), "确定").performClick();
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
            // The position saved for course 111, lesson 11101 must be the 5000 from the seek,
            // because the player stayed paused after it.
            TestSupport.waitUntil(() -> Long.valueOf(5000).equals(TestSupport.progress(user, "111", "11101")));
        } finally {
            PlayerSettings.INSTANCE.setPlayBackSpeed(RuntimeEnvironment.getApplication(), 1f);
        }
    }

    /** The replay's chat shows each line of the room's timeline as the position passes its time; a seek back clears it. */
    @Test
    public void replayChatFollowsPosition() {
        User user = login("13812345678");
        enrol(user, 111);
        // Events fall at 1, 3 and 4 s. The roll call at 3 s is not a chat line, and the 4 s line
        // carries the logged-in user's id, so it is shown with the 我： prefix.
        server.data("LiveApi").add("timeline", JsonParser.parseString("[{at: 1, kind: chat, userId: t1, userName: 李老师, msg: 开始},"
                + " {at: 3, kind: rollCall, duration: 30}, {at: 4, kind: chat, userId: " + user.getId() + ", userName: 学员, msg: 懂了}]"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayBackActivity.start(host, "111", "11101", "图表题的审题与结构", 2000L);
        PlayBackActivity activity = Robolectric.buildActivity(PlayBackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        List<String> chat = TestSupport.field(activity.findViewById(R.id.live_chat_layout), "lines");
        // Resuming at 2000 ms has passed only the 1 s line.
        TestSupport.waitUntil(() -> chat.equals(List.of("李老师：开始")));
        PlayerControllerViewModel controllerViewModel = TestSupport.field(activity, "playerControllerViewModel");
        // Seeking to 5000 passes the 4 s line, which appears with the user's own prefix, while the
        // roll call adds nothing.
        controllerViewModel.seek(5000L);
        TestSupport.waitUntil(() -> chat.equals(List.of("李老师：开始", "我：懂了")));
        // Seeking back before the first event, at 1 s, leaves the list empty.
        controllerViewModel.seek(0L);
        TestSupport.waitUntil(chat::isEmpty);
    }
}

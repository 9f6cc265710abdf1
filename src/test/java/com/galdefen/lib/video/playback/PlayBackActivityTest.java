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
import com.galdefen.lib.video.playback.cvplayer.IPlayerControllerView;
import com.galdefen.lib.video.playback.cvplayer.PlayBackPlayer;
import com.galdefen.lib.video.playback.cvplayer.PlayerSettings;
import com.galdefen.writing.TestSupport;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest extends TestSupport {

    /**
     * A replay opens with the document large and the video prepared where it was left; the app
     * reacts to the player's states (no frame is decoded here), seeks, changes speed, goes full
     * screen and back, opens and closes the small window, asks before leaving and reports its
     * position.
     */
    @Test
    public void replayPlaysWithDocumentAndSmallWindow() {
        try {
            User user = login("13812345678");
            enrol(user, 111);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            PlayBackActivity.start(host, "111", "11101", "图表题的审题与结构", 2000L);
            Intent intent = shadowOf(host).getNextStartedActivity();
            ActivityController<PlayBackActivity> controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
            PlayBackActivity activity = controller.get();
            View content = activity.findViewById(R.id.content_parent);
            TestSupport.waitUntil(() -> content.getVisibility() == View.VISIBLE);

            Player player = TestSupport.<PlayBackPlayer>field(activity, "playBackPlayer").getPlayer();
            assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString()
                    .startsWith(server.baseUrl() + "video/replay/room-11101/rec-11101.mp4?userid=cc-111"));
            assertEquals(2000, player.getCurrentPosition());
            ViewGroup large = activity.findViewById(R.id.full_screen_view_container);
            ViewGroup small = activity.findViewById(R.id.portrait_small_container);
            assertTrue(large.getChildAt(0) instanceof BokeccDocView);

            // the placeholder is no real media: the player reports an error, the small window closes
            // and the play button retries
            PlayerControllerViewModel controllerViewModel = TestSupport.field(activity, "playerControllerViewModel");
            PlaybackCourseViewModel playbackViewModel = TestSupport.field(activity, "playbackViewModel");
            ViewGroup controls = activity.findViewById(R.id.player_controller_view_container);
            TestSupport.waitUntil(() -> controls.getChildCount() == 1
                    && controllerViewModel.getPlayerViewState().getValue() instanceof IPlayerControllerView.PlayViewState.Error);
            View smallControls = controls.getChildAt(0);
            assertTrue(smallControls instanceof CVSmallWindowPlayerView);
            assertEquals(VideoDocType.DOC_LARGE_VIDEO_OFF, playbackViewModel.getVideoDocTypeLiveData().getValue());
            assertEquals(View.GONE, small.getVisibility());
            assertEquals(View.VISIBLE, smallControls.findViewById(R.id.message_layout).getVisibility());
            List<Integer> states = new ArrayList<>();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    states.add(state);
                }
            });
            smallControls.findViewById(R.id.ib_play).performClick();
            TestSupport.waitUntil(() -> states.contains(Player.STATE_BUFFERING) && player.getPlayerError() != null
                    && controllerViewModel.getPlayerViewState().getValue() instanceof IPlayerControllerView.PlayViewState.Error);

            // seek
            controllerViewModel.seek(5000L);
            TestSupport.waitUntil(() -> player.getCurrentPosition() == 5000);

            // full screen, speed, and back
            smallControls.findViewById(R.id.ib_full_screen).performClick();
            TestSupport.waitUntil(() -> controls.getChildCount() == 1 && controls.getChildAt(0) instanceof CVFullScreenPlayerView);
            View fullControls = controls.getChildAt(0);
            assertEquals(View.GONE, activity.findViewById(R.id.vertical_top_container).getVisibility());
            fullControls.findViewById(R.id.tv_speed).performClick();
            TestSupport.waitUntil(() -> findByText(fullControls, "1.5x") != null);
            ((View) findByText(fullControls, "1.5x").getParent()).performClick();
            TestSupport.waitUntil(() -> player.getPlaybackParameters().speed == 1.5f);
            activity.onBackPressed();
            TestSupport.waitUntil(() -> controls.getChildAt(0) instanceof CVSmallWindowPlayerView);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.vertical_top_container).getVisibility());

            // the small window opens again with the switch and closes with its button
            controls.getChildAt(0).findViewById(R.id.ib_switch_video).performClick();
            TestSupport.waitUntil(() -> small.getVisibility() == View.VISIBLE);
            assertTrue(small.getChildAt(0) instanceof SurfaceView);
            activity.findViewById(R.id.portrait_small_window_close_button).performClick();
            TestSupport.waitUntil(() -> small.getVisibility() == View.GONE);
            assertEquals(VideoDocType.DOC_LARGE_VIDEO_OFF, playbackViewModel.getVideoDocTypeLiveData().getValue());

            // leaving asks first, then the position reaches the backend
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertFalse(activity.isFinishing());
            findByText(dialog.getWindow().getDecorView(), "确定").performClick();
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
            TestSupport.waitUntil(() -> Long.valueOf(5000).equals(TestSupport.progress(user, "111", "11101")));
        } finally {
            PlayerSettings.INSTANCE.setPlayBackSpeed(RuntimeEnvironment.getApplication(), 1f);
        }
    }
}

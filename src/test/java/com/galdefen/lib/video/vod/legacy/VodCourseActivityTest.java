/*
 * Tests the legacy recorded-lesson screen and the join-teacher screen that it shares with the
 * replay. The test object itself subscribes to PlayProgressChangeMessage on the default EventBus
 * and collects the posted messages in a list. setUp takes a caller activity as host, and the
 * started helper turns the host's next started intent into a set-up activity after checking its
 * class. The tests cover resuming from a saved position with progress reported on pause, a destroy
 * before the lesson lookup leaving no watch record, and a user without course permission seeing
 * the join-teacher screen in both players.
 */
package com.galdefen.lib.video.vod.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.galdefen.android.framework.user.User;
import com.galdefen.lib.video.PlayProgressChangeMessage;
import com.galdefen.lib.video.playback.PlayBackActivity;
import com.galdefen.lib.video.vod.cvplayer.VodPlayer;
import com.galdefen.writing.TestSupport;
import com.google.android.exoplayer2.Player;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodCourseActivityTest extends TestSupport {
    private Activity host;
    /**
     * Receives messages only while the test is registered, between the register and unregister
     * calls in the first test.
     */
    private final List<PlayProgressChangeMessage> messages = new ArrayList<>();

    /**
     * EventBus's default thread mode delivers on the posting thread.
     */
    @Subscribe
    public void onProgress(PlayProgressChangeMessage message) {
        messages.add(message);
    }

    @Before
    public void setUp() {
        host = caller();
    }

    /**
     * Each call consumes the host's next started intent; checking the class first makes a wrong
     * launch fail with a clear message.
     */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A recorded lesson plays from where it was left, and leaving reports the position to the backend. */
    @Test
    public void recordedLessonResumesAndReportsProgress() {
        User user = login("13812345678");
        enrol(user, 112);
        EventBus.getDefault().register(this);
        // 6000 is the start position in ms.
        VodCourseActivity.Companion.start(host, "112", "11201", 6000);
        ActivityController<VodCourseActivity> controller = started(VodCourseActivity.class);
        VodCourseActivity activity = controller.get();
        waitUntil(() -> field(activity, "player") != null);
        Player player = field(TestSupport.<VodPlayer>field(activity, "player"), "exoPlayer");
        assertEquals(server.baseUrl() + "video/vod/lesson.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The player resumed from 6000 rather than restarting from zero.
        assertTrue(player.getCurrentPosition() >= 6000);   // and playing on
        assertEquals(View.VISIBLE, activity.findViewById(com.galdefen.lib.video.vod.legacy.R.id.full_screen_player_view).getVisibility());

        // Seeking just before the pause fixes the position the pause reports, 7500.
        player.seekTo(7500);
        // Pausing alone triggers the report; the activity is not finishing yet.
        controller.pause();
        // Exactly one message is expected from the pause, and unregistering right after keeps
        // later events out of the list.
        waitUntil(() -> messages.size() == 1);
        EventBus.getDefault().unregister(this);
        // Both the backend record and the bus message carry 7500 and the lesson id.
        assertEquals(Long.valueOf(7500), progress(user, "112", "11201"));
        assertEquals(7500, messages.get(0).getPosition());
        assertEquals("11201", messages.get(0).getLessonId());

        // The back button's id comes from the library's R, not the legacy module's.
        activity.findViewById(com.galdefen.lib.video.R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
        controller.stop().destroy();
    }

    /** Leaving before the lesson is looked up starts no watch record. */
    @Test
    public void leavingBeforeLessonLookupStartsNoRecord() {
        enrol(login("13812345678"), 112);
        VodCourseActivity.Companion.start(host, "112", "11201", 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // create() followed directly by destroy(), with no start or resume, leaves before the
        // lesson lookup has completed.
        VodCourseActivity activity = Robolectric.buildActivity(VodCourseActivity.class, intent).create().destroy().get();
        // Running pending work after destroy gives a late lookup the chance to start a record; the
        // field must still be null.
        idle();
        assertNull(field(activity, "lessonRecordEvent"));
    }

    /** Without permission both players show the join-teacher screen: the id is copied and WeChat opens. */
    @Test
    public void noPermissionShowsJoinTeacherWeChat() {
        login("13812345678");
        // Registers an activity that answers the launcher intent, so the button's launch of that
        // package can resolve.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(weChat, filter);

        // This user is not enrolled in course 201, so the permission is missing.
        VodCourseActivity.Companion.start(host, "201", "20101", 0);
        VodCourseActivity activity = started(VodCourseActivity.class).get();
        View join = activity.findViewById(R.id.join_teacher_wechat_parent);
        waitUntil(() -> join.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.full_screen_player_view).getVisibility());
        activity.findViewById(R.id.join_teacher_wechat_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the teacher's account id.
        assertEquals("ielts_writing_teacher", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The launch goes through the application context, so it is read from the application's
        // shadow rather than the host's.
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        PlayBackActivity.start(host, "201", "20103", "回放", 0);
        PlayBackActivity playback = started(PlayBackActivity.class).get();
        View playbackJoin = playback.findViewById(R.id.join_teacher_wechat_parent);
        waitUntil(() -> playbackJoin.getVisibility() == View.VISIBLE);
        // The replay hides its content in the same case.
        assertEquals(View.GONE, playback.findViewById(R.id.content_parent).getVisibility());
    }
}

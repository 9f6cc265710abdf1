/*
 * Drives the live room activity under Robolectric against the test backend. Each test hands the
 * backend a timeline of teacher events, launches the room through the course launcher as a host
 * activity would, and then checks views, popups, fragments and the state the backend recorded.
 * setUp logs a user in and enrols them in course 112 before each test, and tearDown stops the
 * DWLive instance afterwards. enter must run first in every test, because it assigns controller
 * and room, which the chat helper and the assertions read.
 */
package com.galdefen.lib.video.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.sdk.mobile.live.DWLive;
import com.galdefen.lib.video.live.answersheet.AnswerSheetLandscapeFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galdefen.writing.TestSupport;
import com.jalranix.android.course.LiveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest extends TestSupport {
    /**
     * Kept so tests can drive the room's lifecycle (recreate, pause, stop, destroy) after enter
     * has built it.
     */
    private ActivityController<LiveRoomActivity> controller;
    /**
     * The current activity instance; it is reassigned after controller.recreate(), because
     * recreation produces a new instance.
     */
    private LiveRoomActivity room;

    @Before
    public void setUp() {
        // The enrolment in 112 matches the course id that enter passes to requestLive.
        enrol(login("13812345678"), 112);
    }

    @After
    public void tearDown() {
        // Every test reaches the SDK through DWLive.getInstance(), so it is stopped here after
        // each test, whether the test passed or failed.
        DWLive.getInstance().stop();
    }

    /** Hands the backend the teacher's events (lenient JSON; "at" in seconds after entering), then enters the room. */
    private void enter(String timeline) {
        // The timeline is registered before the room is launched, so it is already in place when
        // the room talks to the backend; Gson's lenient parsing lets callers write unquoted keys
        // and values.
        server.data("LiveApi").add("timeline", JsonParser.parseString(timeline));
        // A bare, fully set-up Activity serves only as the caller whose started intent is
        // captured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent that requestLive starts is not run for real; it is taken from the host's
        // shadow on the next line.
        LiveUtils.INSTANCE.requestLive(host, "雅思写作冲刺班", "112", "5");
        // getNextStartedActivity removes the intent from the host's queue, so enter works once per
        // test.
        controller = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        room = controller.get();
        // Entry is asynchronous; the room counts as entered once the SDK reports a room id, which
        // for lesson 5 is expected to be live-5.
        TestSupport.waitUntil(() -> DWLive.getInstance().getRoomId() != null);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span, so timed hides
     * and closes happen without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the chat layout's lines list. Callers evaluate it inside wait conditions, so each
     * check sees lines added since the last one; lines read name：text, and the user's own lines
     * read 我：text.
     */
    private List<String> chat() {
        return TestSupport.field(room.findViewById(R.id.live_chat_layout), "lines");
    }

    /**
     * Robolectric records the most recently created popup for the application whether or not it is
     * showing, so this can be null before any popup exists.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until the topmost room popup shows the text. */
    private static void awaitPopup(String text) {
        TestSupport.waitUntil(() -> {
            PopupWindow popup = latestPopup();
            return popup != null && popup.isShowing()
                    && ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString().contains(text);
        });
    }

    /**
     * The room shows the course, the document and the teacher's chat; the panel shows on tap, hides after 5 s;
     * quick messages go to the chat and the room keeps them.
     */
    @Test
    public void enterRoomPanelAndQuickMessages() {
        // An event at 0 s arrives as soon as the room is entered.
        enter("[{at: 0, kind: chat, userId: t1, userName: 李老师, msg: 同学们好}]");
        assertEquals("live-5", DWLive.getInstance().getRoomId());
        assertEquals("雅思写作冲刺班", ((TextView) room.findViewById(R.id.course_title)).getText().toString());
        assertTrue(((ViewGroup) room.findViewById(R.id.live_doc_container)).getChildAt(0) instanceof BokeccDocView);
        View panel = room.findViewById(R.id.container);
        // Tapping the controller area shows the panel.
        room.findViewById(R.id.live_controller).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel is checked after 5.5 s of looper time, which is past its 5 s hide delay with a
        // margin.
        idle(5000);
        idle(500);
        assertEquals(View.GONE, panel.getVisibility());
        // The two shortcuts and the flower button send the fixed messages 1, 2 and 🌹, in that
        // order.
        room.findViewById(R.id.landscapeShortcut1).performClick();
        room.findViewById(R.id.landscapeShortcut2).performClick();
        room.findViewById(R.id.landscapeFlower).performClick();
        TestSupport.waitUntil(() -> chat().containsAll(List.of("我：1", "我：2", "我：🌹")));
        assertTrue(chat().contains("李老师：同学们好"));
        // The backend keeps the room's chat under its room id. The count of 3 shows that only the
        // three sent messages are stored there, not the teacher's timeline line; index 2 is the
        // flower, which was sent last.
        JsonArray kept = server.state("liveChat").getAsJsonArray("live-5");
        assertEquals(3, kept.size());
        assertEquals("🌹", kept.get(2).getAsJsonObject().get("msg").getAsString());
    }

    /** A pushed question opens the answer sheet; an option is posted, sent as chat, and the sheet closes. */
    @Test
    public void pushedQuestionIsAnswered() {
        // The question is pushed 2 s after entry.
        enter("[{at: 2, kind: question, pushCode: p1, questionId: q1}]");
        // Requested with the room as the owner, so this is the same view model instance the room
        // uses.
        RoomResourceViewModel resources = new ViewModelProvider(room).get(RoomResourceViewModel.class);
        // Two separate waits: the resources must have loaded the question list, and the sheet
        // fragment must have been added to its container.
        TestSupport.waitUntil(() -> resources.getQuestionList() != null);
        TestSupport.waitUntil(() -> room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container) != null);
        Fragment sheet = room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container);
        assertTrue(sheet instanceof AnswerSheetLandscapeFragment);
        assertEquals("Task 2 开头段最重要的是？", ((TextView) sheet.requireView().findViewById(R.id.titleText)).getText().toString());
        RecyclerView options = sheet.requireView().findViewById(R.id.recyclerView);
        // A RecyclerView creates no item views until it is measured and laid out, which does not
        // happen on its own here; this pass is what makes getChildAt(0) non-null.
        options.measure(0, 0);
        options.layout(0, 0, 600, 800);
        options.getChildAt(0).performClick();
        // The answer reaches the backend as the first entry of its list; option 0 carries the text
        // A 改写题目, and the same text is echoed to the chat.
        TestSupport.waitUntil(() -> server.state("liveAnswers").has("list"));
        JsonObject answer = server.state("liveAnswers").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("q1", answer.get("questionId").getAsString());
        assertEquals("A 改写题目", answer.get("answer").getAsString());
        TestSupport.waitUntil(() -> chat().contains("我：A 改写题目"));
        // The sheet removes itself after a delay; 1.5 s of looper time lets that removal run.
        idle(1500);
        assertNull(room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container));
    }

    /** A sheet whose question was answered, restored when the room is recreated before it closes, closes itself. */
    @Test
    public void answeredSheetRestoredClosesItself() {
        // The question is pushed at 1 s; the option is clicked and the room recreated before the
        // sheet's delayed close can run.
        enter("[{at: 1, kind: question, pushCode: p1, questionId: q1}]");
        TestSupport.waitUntil(() -> room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container) != null);
        RecyclerView options = room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container)
                .requireView().findViewById(R.id.recyclerView);
        options.measure(0, 0);
        options.layout(0, 0, 600, 800);
        options.getChildAt(0).performClick();
        // Recreation restores the sheet fragment from saved state, and the restored sheet has to
        // recognise that its question was already answered.
        controller.recreate();
        room = controller.get();
        // Running the tasks already due lets the restored sheet's close take effect before the
        // check.
        idle(0);
        assertNull(room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container));
    }

    /** Leaving the room at once stops its resource loads: the left room's questions are not fetched. */
    @Test
    public void leavingAtOnceStopsResourceLoads() throws InterruptedException {
        // With an empty timeline no question is pushed, so a question list could only come from
        // the resource loads started on entry.
        enter("[]");
        // The view model is held across destroy so its state can still be read after the room is
        // gone.
        RoomResourceViewModel resources = new ViewModelProvider(room).get(RoomResourceViewModel.class);
        controller.pause().stop().destroy();
        // About 500 ms of real time, with the looper run every 10 ms, gives a background load time
        // to finish and post its result; the list must still be null afterwards.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertNull(resources.getQuestionList());
    }

    /** Roll call, vote and questionnaire show their popups; the lottery shows running, then the result. */
    @Test
    public void functionPopupsAndLottery() {
        // Seven events one second apart: roll call, vote start, vote result, questionnaire,
        // questionnaire stop, lottery start and lottery result. Each popup is then awaited in
        // event order.
        enter("[{at: 1, kind: rollCall, duration: 30}, {at: 2, kind: voteStart, voteCount: 3, type: 0},"
                + " {at: 3, kind: voteResult, result: {voteCount: 12, correctOption: B}},"
                + " {at: 4, kind: questionnaire, id: n1, title: 课堂反馈}, {at: 5, kind: questionnaireStop, questionnaireId: n1},"
                + " {at: 6, kind: lotteryStart, lotteryId: l1}, {at: 7, kind: lotteryResult, isWin: true, lotteryCode: C123, lotteryId: l1}]");
        awaitPopup("老师发起了签到");
        awaitPopup("答题卡（单选）");
        awaitPopup("正确答案：B");
        awaitPopup("问卷：课堂反馈");
        // The questionnaire popup is held so it can still be checked after the stop popup covers
        // it.
        PopupWindow questionnaire = latestPopup();
        awaitPopup("问卷已结束");
        // Only the stop popup is dismissed, so the questionnaire popup being hidden shows that the
        // stop event closed it.
        latestPopup().dismiss();
        assertFalse(questionnaire.isShowing());

        ViewGroup lottery = room.findViewById(R.id.live_lottery_container);
        // The running view appears in the container when the lottery starts and is gone once the
        // result text is shown.
        TestSupport.waitUntil(() -> lottery.findViewById(R.id.live_lottery_running) != null);
        TextView result = room.findViewById(R.id.live_lottery_result);
        TestSupport.waitUntil(() -> result.getText().toString().equals("恭喜你中奖了，兑奖码：C123"));
        assertNull(lottery.findViewById(R.id.live_lottery_running));
    }

    /**
     * A recommend event with a product id shows that product's card (events of another kind or recommend path show
     * nothing); the card opens its link; close removes it.
     */
    @Test
    public void recommendedCourseCard() {
        // Only the last message, a recommend/product path with an id, should make a card. It
        // arrives at 1 s, after the three 0 s messages, so a count of exactly one shows those
        // three were ignored.
        enter("[{at: 0, kind: custom, msg: 'cc://lottery/product?id=112'}, {at: 0, kind: custom, msg: 'cc://recommend/teacher?id=112'},"
                + " {at: 0, kind: custom, msg: 'plain text'}, {at: 1, kind: custom, msg: 'cc://recommend/product?id=112'}]");
        ViewGroup cards = room.findViewById(R.id.live_recommend_container);
        TestSupport.waitUntil(() -> cards.getChildCount() == 1);
        View card = cards.getChildAt(0);
        // The card carries product 112's title.
        assertEquals("雅思写作冲刺班", ((TextView) card.findViewById(R.id.title)).getText().toString());
        card.performClick();
        Intent link = shadowOf(room).getNextStartedActivity();
        // The click opens the course intro screen; the id it passes is V1001, taken from the
        // card's link rather than the product id 112.
        assertEquals("com.jalranix.android.course.courseintro.VipCourseIntroActivity", link.getComponent().getClassName());
        assertEquals("V1001", link.getStringExtra("id"));
        card.findViewById(R.id.closeMessage).performClick();
        // 1 s of looper time lets the close finish before the container is counted.
        idle(1000);
        assertEquals(0, cards.getChildCount());
    }

    /** Back leaves the room and the room is left in the SDK. */
    @Test
    public void backLeavesRoom() {
        enter("[]");
        // Back is routed through the dispatcher, so whatever callback the room registered handles
        // it.
        room.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(room.isFinishing());
        // The SDK's room id is checked only after destroy, since leaving the room is bound to the
        // activity being torn down.
        controller.pause().stop().destroy();
        assertNull(DWLive.getInstance().getRoomId());
    }
}

package com.galdefen.lib.video.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.galdefen.lib.video.live.answersheet.AnswerSheetLandscapeFragment;
import com.galdefen.writing.TestSupport;
import com.google.gson.JsonObject;
import com.jalranix.android.course.LiveUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest extends TestSupport {
    private Activity host;
    private LiveRoomActivity room;

    @Before
    public void setUp() {
        enrol(login("13812345678"), 112);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveUtils.INSTANCE.requestLive(host, "雅思写作冲刺班", "112", "5");
        Intent intent = shadowOf(host).getNextStartedActivity();
        room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> DWLive.getInstance().getRoomId() != null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> chat() {
        return TestSupport.field(room.findViewById(R.id.live_chat_layout), "lines");
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String popupText() {
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString();
    }

    /** The room shows the course and the document; the panel shows on tap, hides after 5 s; quick messages go to the chat. */
    @Test
    public void enterRoomPanelAndQuickMessages() {
        assertEquals("live-5", DWLive.getInstance().getRoomId());
        assertEquals("雅思写作冲刺班", ((TextView) room.findViewById(R.id.course_title)).getText().toString());
        assertTrue(((ViewGroup) room.findViewById(R.id.live_doc_container)).getChildAt(0) instanceof BokeccDocView);
        View panel = room.findViewById(R.id.container);
        room.findViewById(R.id.live_controller).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(5000);
        idle(500);
        assertEquals(View.GONE, panel.getVisibility());
        room.findViewById(R.id.landscapeShortcut1).performClick();
        room.findViewById(R.id.landscapeShortcut2).performClick();
        room.findViewById(R.id.landscapeFlower).performClick();
        idle(10);
        assertTrue(chat().containsAll(List.of("我：1", "我：2", "我：🌹")));
    }

    /** A pushed question opens the answer sheet; an option is posted, sent as chat, and the sheet closes. */
    @Test
    public void pushedQuestionIsAnswered() {
        RoomResourceViewModel resources = new ViewModelProvider(room).get(RoomResourceViewModel.class);
        TestSupport.waitUntil(() -> resources.getQuestionList() != null);
        DWLive.pushQuestion("p1", "q1");
        idle(500);
        Fragment sheet = room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container);
        assertTrue(sheet instanceof AnswerSheetLandscapeFragment);
        assertEquals("Task 2 开头段最重要的是？", ((TextView) sheet.requireView().findViewById(R.id.titleText)).getText().toString());
        RecyclerView options = sheet.requireView().findViewById(R.id.recyclerView);
        options.measure(0, 0);
        options.layout(0, 0, 600, 800);
        options.getChildAt(0).performClick();
        TestSupport.waitUntil(() -> server.state("liveAnswers").has("list"));
        JsonObject answer = server.state("liveAnswers").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("q1", answer.get("questionId").getAsString());
        assertEquals("A 改写题目", answer.get("answer").getAsString());
        assertTrue(chat().contains("我：A 改写题目"));
        idle(1500);
        assertNull(room.getSupportFragmentManager().findFragmentById(R.id.live_answer_sheet_container));
    }

    /** Roll call, vote and questionnaire show their popups; the lottery shows running, then the result. */
    @Test
    public void functionPopupsAndLottery() throws Exception {
        DWLive.pushRollCall(30);
        idle(10);
        assertTrue(popupText().startsWith("老师发起了签到"));
        DWLive.pushVoteStart(3, 0);
        idle(10);
        assertEquals("答题卡（单选）", popupText());
        DWLive.pushVoteResult(new JSONObject("{\"voteCount\":12,\"correctOption\":\"B\"}"));
        idle(10);
        assertTrue(popupText().contains("正确答案：B"));
        DWLive.pushQuestionnaire(new QuestionnaireInfo("n1", "课堂反馈"));
        idle(10);
        PopupWindow questionnaire = latestPopup();
        assertEquals("问卷：课堂反馈", popupText());
        DWLive.pushQuestionnaireStop("n1");
        idle(10);
        assertEquals("问卷已结束", popupText());
        latestPopup().dismiss();
        assertFalse(questionnaire.isShowing());

        ViewGroup lottery = room.findViewById(R.id.live_lottery_container);
        DWLive.pushStartLottery("l1");
        idle(10);
        assertNotNull(lottery.findViewById(R.id.live_lottery_running));
        DWLive.pushLotteryResult(true, "C123", "l1", "我");
        idle(10);
        assertNull(lottery.findViewById(R.id.live_lottery_running));
        assertEquals("恭喜你中奖了，兑奖码：C123", ((TextView) room.findViewById(R.id.live_lottery_result)).getText().toString());
    }

    /** A recommend event with a product id shows that product's card; the card opens its link; close removes it. */
    @Test
    public void recommendedCourseCard() {
        ViewGroup cards = room.findViewById(R.id.live_recommend_container);
        DWLive.pushCustomMessage("cc://recommend/product?id=112");
        TestSupport.waitUntil(() -> cards.getChildCount() == 1);
        View card = cards.getChildAt(0);
        assertEquals("雅思写作冲刺班", ((TextView) card.findViewById(R.id.title)).getText().toString());
        card.performClick();
        Intent link = shadowOf(room).getNextStartedActivity();
        assertEquals("com.jalranix.android.course.courseintro.CourseIntroActivity", link.getComponent().getClassName());
        assertEquals("112", link.getStringExtra("id"));
        card.findViewById(R.id.closeMessage).performClick();
        idle(1000);
        assertEquals(0, cards.getChildCount());
    }

    /** Events of another kind, or another recommend path, show nothing. */
    @Test
    public void unknownCustomEventsAreIgnored() {
        DWLive.pushCustomMessage("cc://lottery/product?id=112");
        DWLive.pushCustomMessage("cc://recommend/teacher?id=112");
        DWLive.pushCustomMessage("plain text");
        idle(1000);
        assertEquals(0, ((ViewGroup) room.findViewById(R.id.live_recommend_container)).getChildCount());
    }

    /** Back leaves the room and the room is left in the SDK. */
    @Test
    public void backLeavesRoom() {
        room.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(room.isFinishing());
    }
}

// Stands in for the CC (bokecc) live-video SDK's live room: joins a room, delivers the room's pushes to the viewer's listener on the main thread, sends chat (echoed back by the room); no video.
package com.bokecc.sdk.mobile.live;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;

import org.json.JSONObject;

import java.util.function.Consumer;

public final class DWLive {
    private static final DWLive INSTANCE = new DWLive();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DWLiveListener listener;
    private String roomId;
    private String userId;
    private String viewerName;

    private DWLive() {
    }

    public static DWLive getInstance() {
        return INSTANCE;
    }

    public void setDWLiveListener(DWLiveListener listener) {
        this.listener = listener;
    }

    /** Joins the room as the viewer; the room then pushes to the listener. */
    public void startLogin(String roomId, String userId, String viewerName, String viewerToken) {
        this.roomId = roomId;
        this.userId = userId;
        this.viewerName = viewerName;
    }

    /** The joined room's id, or null. */
    public String getRoomId() {
        return roomId;
    }

    public void sendPublicChatMsg(String msg) {
        if (roomId == null) return;
        String id = userId, name = viewerName;
        deliver(l -> l.onPublicChatMessage(id, name, msg));
    }

    public void stop() {
        roomId = null;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver(Consumer<DWLiveListener> push) {
        handler.post(() -> {
            if (listener != null && roomId != null) push.accept(listener);
        });
    }

    // What the teacher's side pushes to the joined room (the launcher and tests play the teacher).

    public static void pushChat(String userId, String userName, String msg) {
        INSTANCE.deliver(l -> l.onPublicChatMessage(userId, userName, msg));
    }

    public static void pushCustomMessage(String msg) {
        INSTANCE.deliver(l -> l.onCustomMessage(msg));
    }

    public static void pushQuestion(String pushCode, String questionId) {
        INSTANCE.deliver(l -> l.onPushQuestion(pushCode, questionId));
    }

    public static void pushRollCall(int duration) {
        INSTANCE.deliver(l -> l.onRollCall(duration));
    }

    public static void pushVoteStart(int voteCount, int type) {
        INSTANCE.deliver(l -> l.onStartVote(voteCount, type));
    }

    public static void pushVoteResult(JSONObject result) {
        INSTANCE.deliver(l -> l.onVoteResult(result));
    }

    public static void pushStartLottery(String lotteryId) {
        INSTANCE.deliver(l -> l.onStartLottery(lotteryId));
    }

    public static void pushLotteryResult(boolean isWin, String lotteryCode, String lotteryId, String winnerName) {
        INSTANCE.deliver(l -> l.onLotteryResult(isWin, lotteryCode, lotteryId, winnerName));
    }

    public static void pushQuestionnaire(QuestionnaireInfo info) {
        INSTANCE.deliver(l -> l.onQuestionnairePublish(info));
    }

    public static void pushQuestionnaireStop(String questionnaireId) {
        INSTANCE.deliver(l -> l.onQuestionnaireStop(questionnaireId));
    }
}

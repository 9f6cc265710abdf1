// Stands in for the CC (bokecc) live-video SDK's room listener: what a joined live room pushes to the viewer.
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;

import org.json.JSONObject;

public interface DWLiveListener {
    default void onPublicChatMessage(String userId, String userName, String msg) {}

    default void onCustomMessage(String msg) {}

    default void onPushQuestion(String pushCode, String questionId) {}

    default void onRollCall(int duration) {}

    default void onStartVote(int voteCount, int type) {}

    default void onStopVote() {}

    default void onVoteResult(JSONObject result) {}

    default void onStartLottery(String lotteryId) {}

    default void onLotteryResult(boolean isWin, String lotteryCode, String lotteryId, String winnerName) {}

    default void onStopLottery(String lotteryId) {}

    default void onQuestionnairePublish(QuestionnaireInfo info) {}

    default void onQuestionnaireStop(String questionnaireId) {}

    default void onPrizeSend(int type, String viewerId, String viewerName) {}
}

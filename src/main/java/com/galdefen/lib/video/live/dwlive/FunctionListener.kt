/*
 * The callbacks CCLiveClient forwards one-for-one from DWLive. They are called only while an
 * implementation is registered through setFunctionListener.
 */
package com.galdefen.lib.video.live.dwlive

import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo
import org.json.JSONObject

/**
 * The room's interactive functions: roll call, vote, lottery, questionnaire, prize.
 */
internal interface FunctionListener {
    fun onRollCall(duration: Int)
    fun onVoteStart(voteCount: Int, type: Int)
    fun onVoteStop()
    fun onVoteResult(jsonObject: JSONObject)
    fun onStartLottery(lotteryId: String)
    /**
     * lotteryCode and winnerName may be null and are passed on as given.
     */
    fun onLotteryResult(isWin: Boolean, lotteryCode: String?, lotteryId: String, winnerName: String?)
    fun onStopLottery(lotteryId: String)
    fun onQuestionnairePublish(info: QuestionnaireInfo)
    fun onQuestionnaireStop(questionnaireId: String)
    fun onPrizeSend(type: Int, viewerId: String, viewerName: String)
}

/*
 * A single process-wide object registers as DWLive's listener and forwards each callback to
 * whichever listener is set at that moment. A callback is dropped when no listener is set. join
 * stores the room listener, registers, then starts the login with the room's ids, token and viewer
 * name. setFunctionListener is independent of join. leave stops DWLive and clears both listeners.
 */
package com.galdefen.lib.video.live.dwlive

import com.bokecc.sdk.mobile.live.DWLive
import com.bokecc.sdk.mobile.live.DWLiveListener
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo
import com.galdefen.lib.video.LiveRoomInfo2
import com.galdefen.lib.video.livechat.LiveChat
import org.json.JSONObject

/**
 * The app's side of the live-video SDK: joins the room and routes what it pushes, the functions to
 * the FunctionListener and chat, custom messages and questions to the RoomListener.
 */
internal object CCLiveClient : DWLiveListener {
    /**
     * Set by join and replaced on each later join; leave clears it.
     */
    interface RoomListener {
        fun onChat(chat: LiveChat)
        fun onCustomMessage(msg: String)
        fun onPushQuestion(pushCode: String, questionId: String)
    }

    private var functionListener: FunctionListener? = null
    private var roomListener: RoomListener? = null

    fun setFunctionListener(listener: FunctionListener) {
        functionListener = listener
    }

    fun join(info: LiveRoomInfo2, viewerName: String, listener: RoomListener) {
        // Stored before registering and logging in, so callbacks that arrive right after login
        // already find it.
        roomListener = listener
        DWLive.getInstance().setDWLiveListener(this)
        DWLive.getInstance().startLogin(info.roomid, info.userid, viewerName, info.viewertoken)
    }

    fun sendChat(msg: String) = DWLive.getInstance().sendPublicChatMsg(msg)

    fun leave() {
        DWLive.getInstance().stop()
        // join does not restore the function listener, so it must be set again after the next
        // join.
        functionListener = null
        roomListener = null
    }

    override fun onPublicChatMessage(userId: String, userName: String, msg: String) {
        roomListener?.onChat(LiveChat(userId, userName, msg))
    }

    override fun onCustomMessage(msg: String) {
        roomListener?.onCustomMessage(msg)
    }

    override fun onPushQuestion(pushCode: String, questionId: String) {
        roomListener?.onPushQuestion(pushCode, questionId)
    }

    override fun onRollCall(duration: Int) {
        functionListener?.onRollCall(duration)
    }

    override fun onStartVote(voteCount: Int, type: Int) {
        // The SDK's onStartVote maps to onVoteStart; the other function callbacks keep their
        // names.
        functionListener?.onVoteStart(voteCount, type)
    }

    override fun onStopVote() {
        functionListener?.onVoteStop()
    }

    override fun onVoteResult(result: JSONObject) {
        functionListener?.onVoteResult(result)
    }

    override fun onStartLottery(lotteryId: String) {
        functionListener?.onStartLottery(lotteryId)
    }

    override fun onLotteryResult(isWin: Boolean, lotteryCode: String?, lotteryId: String, winnerName: String?) {
        functionListener?.onLotteryResult(isWin, lotteryCode, lotteryId, winnerName)
    }

    override fun onStopLottery(lotteryId: String) {
        functionListener?.onStopLottery(lotteryId)
    }

    override fun onQuestionnairePublish(info: QuestionnaireInfo) {
        functionListener?.onQuestionnairePublish(info)
    }

    override fun onQuestionnaireStop(questionnaireId: String) {
        functionListener?.onQuestionnaireStop(questionnaireId)
    }

    override fun onPrizeSend(type: Int, viewerId: String, viewerName: String) {
        functionListener?.onPrizeSend(type, viewerId, viewerName)
    }
}

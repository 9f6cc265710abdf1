package com.galdefen.lib.video.live.popup

import android.content.Context
import org.json.JSONObject

/**
 * The teacher's vote: one button per option (A, B, ...), then the result.
 */
class VotePopup(context: Context) : LivePopup(context) {
    /** type 0: single choice; otherwise multiple choice. */
    fun startVote(voteCount: Int, type: Int) {
        clearButtons()
        message.text = if (type == 0) "答题卡（单选）" else "答题卡（多选）"
        for (i in 0 until voteCount) {
            val option = ('A' + i).toString()
            addButton(option) {
                message.text = "已选择 $option"
                clearButtons()
            }
        }
    }

    /** result: {"voteCount": n, "correctOption": "A", ...}. */
    fun onVoteResult(result: JSONObject) {
        clearButtons()
        message.text = "投票结束，共${result.optInt("voteCount")}人参与，正确答案：${result.optString("correctOption")}"
        addButton("关闭") { dismiss() }
    }
}

/*
 * Connects live-room interaction callbacks to on-screen popups and to the lottery view model. init
 * registers one FunctionListener with CCLiveClient and then creates the roll-call, vote,
 * questionnaire and questionnaire-stop popups. The listener reads these fields only when a
 * callback arrives, so the popups must exist before events that use them. The vote and stop popups
 * are lateinit and would throw if used first. Lottery callbacks pass through unchanged, while vote
 * and questionnaire callbacks show or dismiss popups anchored on mRoot.
 */
package com.galdefen.lib.video.live.dwlive

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity

import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo
import com.galdefen.lib.video.live.lottery.LotteryViewModel
import com.galdefen.lib.video.live.popup.QuestionnairePopup
import com.galdefen.lib.video.live.popup.QuestionnaireStopPopup
import com.galdefen.lib.video.live.popup.RollCallPopup
import com.galdefen.lib.video.live.popup.VotePopup

import org.json.JSONObject

internal class CCPopupClient(private val context: AppCompatActivity, private val mRoot: View, private val lotteryViewModel: LotteryViewModel) {
    private var mRollcallPopup: RollCallPopup? = null
    private lateinit var mVotePopup: VotePopup
    private var mQuestionnairePopup: QuestionnairePopup? = null
    private lateinit var mQuestionnaireStopPopup: QuestionnaireStopPopup
    /**
     * Main-looper handler for the delayed vote dismissal, so the posted runnable runs on the UI
     * thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    fun init() {
        initFunctionListener(mRoot)
        initRollcallPopup(context)
        initVotePopup(context)
        initQuestionnairePopup(context)
        initQuestionnaireStopPopup(context)
    }

    private fun initFunctionListener(mRoot: View) {
        CCLiveClient.setFunctionListener(object : FunctionListener {
            // A result sets this and a new vote start clears it, so the delayed stop knows whether
            // a result is now on screen.
            private var isVoteResultShow: Boolean = false

            override fun onRollCall(duration: Int) {
                // These popups stay null until init creates them, so the ?. calls make an early
                // roll call or questionnaire do nothing.
                mRollcallPopup?.show(mRoot)
                mRollcallPopup?.startRollcall(duration)
            }

            override fun onVoteStart(voteCount: Int, type: Int) {
                isVoteResultShow = false
                mVotePopup.startVote(voteCount, type)
                mVotePopup.show(mRoot)
            }

            override fun onVoteStop() {
                // Example: stop at 0s and result at 0.5s sets the flag, so the runnable at 1s
                // leaves the result popup open; with no result it dismisses the vote popup.
                mHandler.postDelayed(Runnable {
                    if (isVoteResultShow) return@Runnable
                    mVotePopup.dismiss()
                }, 1000)
            }

            override fun onVoteResult(jsonObject: JSONObject) {
                isVoteResultShow = true
                mVotePopup.onVoteResult(jsonObject)
                mVotePopup.show(mRoot)
            }

            // lottery

            override fun onStartLottery(lotteryId: String) {
                lotteryViewModel.onStartLottery(lotteryId)
            }

            override fun onLotteryResult(
                isWin: Boolean,
                lotteryCode: String?,
                lotteryId: String,
                winnerName: String?
            ) {
                lotteryViewModel.onLotteryResult(isWin, lotteryCode, lotteryId, winnerName)
            }

            override fun onStopLottery(lotteryId: String) {
                lotteryViewModel.onStopLottery(lotteryId)
            }

            // lottery end

            // questionnaire
            override fun onQuestionnairePublish(info: QuestionnaireInfo) {
                mQuestionnairePopup?.setQuestionnaireInfo(info)
                mQuestionnairePopup?.show(mRoot)
            }

            override fun onQuestionnaireStop(questionnaireId: String) {
                mQuestionnairePopup?.let {
                    // The stop notice appears only while the questionnaire is still showing and
                    // unsubmitted; otherwise the stop event is ignored.
                    val allowShow = it.isShowing && !it.hasSubmitedQuestionnaire()
                    if (!allowShow) return@onQuestionnaireStop
                    mQuestionnaireStopPopup.show(mRoot)
                }
            }
            // questionnaire end

            // sendPrize
            override fun onPrizeSend(type: Int, viewerId: String, viewerName: String) {
            }

        })
    }

    private fun initRollcallPopup(context: Context) {
        mRollcallPopup = RollCallPopup(context)
    }

    private fun initVotePopup(context: Context) {
        mVotePopup = VotePopup(context)
    }

    private fun initQuestionnairePopup(context: Context) {
        mQuestionnairePopup = QuestionnairePopup(context)
    }

    private fun initQuestionnaireStopPopup(context: Context) {
        mQuestionnaireStopPopup = QuestionnaireStopPopup(context)
        // Dismissing the stop notice also closes the questionnaire popup beneath it.
        mQuestionnaireStopPopup.setOnDismissListener(PopupWindow.OnDismissListener {
            mQuestionnairePopup?.let {
                it.dismiss()
            }
        })
    }
}

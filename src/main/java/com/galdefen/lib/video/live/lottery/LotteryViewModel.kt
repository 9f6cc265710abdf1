/*
 * Turns the three lottery callbacks into a single LiveData. Each call replaces the previous state,
 * so observers see only the newest phase. Values are set directly, so callers must be on the main
 * thread.
 */
package com.galdefen.lib.video.live.lottery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The state of the room's lottery: running, its result for this viewer, or over.
 */
class LotteryViewModel : ViewModel() {
    sealed class LotteryState {
        data class Running(val lotteryId: String) : LotteryState()
        data class Result(val isWin: Boolean, val lotteryCode: String?, val lotteryId: String, val winnerName: String?) :
            LotteryState()
        data class Stopped(val lotteryId: String) : LotteryState()
    }

    private val mutableState = MutableLiveData<LotteryState>()
    val lotteryState: LiveData<LotteryState> get() = mutableState

    fun onStartLottery(lotteryId: String) {
        mutableState.value = LotteryState.Running(lotteryId)
    }

    fun onLotteryResult(isWin: Boolean, lotteryCode: String?, lotteryId: String, winnerName: String?) {
        // A result need not follow a Running state; whatever arrives is published. Each state
        // carries its lotteryId so an observer can match it to the lottery it shows.
        mutableState.value = LotteryState.Result(isWin, lotteryCode, lotteryId, winnerName)
    }

    fun onStopLottery(lotteryId: String) {
        mutableState.value = LotteryState.Stopped(lotteryId)
    }
}

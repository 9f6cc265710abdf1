package com.galdefen.lib.video.live.answersheet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.lib.video.live.LiveApiService
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * The question the room pushed (null when none is open) and the answer sheet's dismissals.
 */
class AnswerSheetViewModel(application: Application) : AndroidViewModel(application) {
    private val mutablePushQuestion = MutableLiveData<PushQuestion?>()
    val pushQuestion: LiveData<PushQuestion?> get() = mutablePushQuestion

    private val mutableSheetDismissEvent = MutableLiveData<Unit>()
    val sheetDismissEvent: LiveData<Unit> get() = mutableSheetDismissEvent

    /** A push naming a question that is not in the room's list is dropped. */
    fun onPushQuestion(pushCode: String, questionId: String, questionList: QuestionList?) {
        val question = questionList?.content?.firstOrNull { it.id == questionId } ?: return
        mutablePushQuestion.value = PushQuestion(pushCode, question)
    }

    /** Sends the chosen option to the backend; the question is then answered. */
    fun postAnswerResult(pushCode: String, data: QuestionList.Question, option: QuestionList.Option) {
        mutablePushQuestion.value = null
        RetrofitProvider.getInstance(getApplication<Application>())
            .getServiceKt(HostConfigManager.getHostConfig().httpHost, LiveApiService::class.java)
            .postAnswer(LiveApiService.AnswerParams(pushCode, data.id, option.text))
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.tag("答题卡").e(it, "提交答案失败") })
    }

    fun sendDismissEvent() {
        mutableSheetDismissEvent.value = Unit
    }
}

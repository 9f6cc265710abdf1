/*
 * Loads a live room's resource description once per init call and exposes it as LiveData, then
 * uses the chatUrl and questionUrl it contains to fetch a preset comment list and a question list.
 * Every request goes through a lazily built API service, switches to the main thread and is kept
 * in one CompositeDisposable. The follow-up loads start only after a successful room resource
 * arrives. Their results land in plain fields that callers read through getters. Failures in any
 * step are only logged, so the field or LiveData keeps its previous value.
 */
package com.galdefen.lib.video.live

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.lib.video.live.answersheet.QuestionList
import com.galdefen.lib.video.live.presetcommend.PreSetCommend
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class RoomResourceViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val LOG_TAG = "直播间资源"
    }

    /**
     * Holds every pending request so that onCleared can cancel them together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built on the first init call, using whatever HTTP host HostConfigManager reports at that
     * moment.
     */
    private val apiService by lazy {
        RetrofitProvider.getInstance(getApplication<Application>())
            .getServiceKt(HostConfigManager.getHostConfig().httpHost, LiveApiService::class.java)
    }

    /**
     * live/room-resource数据
     */
    private val mutableRoomResource = MutableLiveData<RoomResource>()
    val roomResource: LiveData<RoomResource> get() = mutableRoomResource

    /**
     * Each call starts a new request without cancelling earlier ones, so two calls issue two loads
     * and the later response overwrites the LiveData and fields.
     */
    fun init(roomId: String) {
        // retry(3) resubscribes only on stream errors, giving up to four attempts; a response
        // whose isSuccess is false is delivered normally and is not retried.
        disposables.add(apiService.getRoomResource(roomId)
            .retry(3)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val data = result.data
                when {
                    !result.isSuccess -> {
                        Timber.tag(LOG_TAG).e("获取直播资源" + "失败," + result.msg)
                    }
                    data == null -> {
                        Timber.tag(LOG_TAG).e("获取直播资源" + "失败,为空")
                    }
                    else -> {
                        // The LiveData is set before the follow-up loads start, so observers get
                        // the resource even if the chat or question load later fails.
                        mutableRoomResource.value = data
                        Timber.tag(LOG_TAG).i("获取直播资源" + "成功,data:${data}")
                        // A null or empty URL skips the load, and the matching field stays null.
                        data.chatUrl?.takeIf { it.isNotEmpty() }?.let {
                            loadChats(it)
                        }
                        data.questionUrl?.takeIf { it.isNotEmpty() }?.let {
                            loadQuestion(it)
                        }
                    }
                }
            }, {
                Timber.tag(LOG_TAG).e(it, "获取直播资源" + "失败,网络错误")
            }))
    }

    /**
     * 地址: chatUrl
     */
    private var preSetCommend: PreSetCommend? = null

    fun getPreSetCommend(): PreSetCommend? = preSetCommend
    fun setPreSetCommend(preSetCommend: PreSetCommend?) {
        this.preSetCommend = preSetCommend
    }

    private fun loadChats(chatUrl: String) {
        disposables.add(apiService.getPreSetCommend(chatUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .retry(3)
            .subscribe({ result ->
                val data = result.data
                when {
                    !result.isSuccess -> {
                        Timber.tag(LOG_TAG).e("获取预制评论列表" + "失败," + result.msg)
                    }
                    data == null -> {
                        Timber.tag(LOG_TAG).e("获取预制评论列表" + "失败,为空")
                    }
                    else -> {
                        Timber.tag(LOG_TAG).i("获取预制评论列表" + "成功")
                        setPreSetCommend(data)
                    }
                }
            }, {
                Timber.tag(LOG_TAG).e(it, "获取预制评论列表" + "失败,网络错误")
            }))
    }

    /**
     * 地址: questionUrl
     */
    private var questionList: QuestionList? = null

    fun getQuestionList(): QuestionList? = questionList
    fun setQuestionList(questionList: QuestionList?) {
        this.questionList = questionList
    }

    private fun loadQuestion(questionUrl: String) {
        disposables.add(apiService.getQuestionList(questionUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .retry(3)
            .subscribe({ result ->
                val data = result.data
                when {
                    !result.isSuccess -> {
                        Timber.tag(LOG_TAG).e("获取题目列表" + "失败," + result.msg)
                    }
                    data == null -> {
                        Timber.tag(LOG_TAG).e("获取题目列表" + "失败,为空")
                    }
                    else -> {
                        // The count prints as null when the question list has no content.
                        Timber.tag(LOG_TAG).i("获取题目列表" + "成功,共${data.content?.size}题")
                        setQuestionList(data)
                    }
                }
            }, {
                Timber.tag(LOG_TAG).e(it, "获取题目列表" + "失败,网络错误")
            }))
    }

    /**
     * Disposing pending requests stops late callbacks from writing LiveData or fields after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        disposables.clear()
    }
}

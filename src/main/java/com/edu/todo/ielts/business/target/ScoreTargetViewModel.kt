/*
 * Holds the score-target onboarding state in a ViewModel, so the activity and its fragments share
 * one instance. The UI toggles the header, progress and skip LiveData through the small setter
 * methods. The answers accumulate in the mutable userInfo. saveUserInfo posts a copy of it, and
 * only logs the outcome. getRecommendCourseList sends userInfo.target and drives
 * recommendCourseLiveData through its loading, error, empty and data states. Pending requests are
 * disposed when the ViewModel is cleared.
 */
package com.edu.todo.ielts.business.target

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * State of the score-target onboarding, shared by ScoreTargetActivity and its step fragments: the
 * header, progress and skip signals, the collected answers and the recommended courses.
 */
class ScoreTargetViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private const val LOG_TAG = "目标分数"
    }

    /**
     * Public and mutable, unlike skip and progress, which are written only through this class's
     * setters.
     */
    val headerLiveData = MutableLiveData<Boolean>()
    private val skip = MutableLiveData<Boolean>()
    val skipLiveData: LiveData<Boolean> = skip
    private val progress = MutableLiveData<Int>()
    val progressLiveData: LiveData<Int> = progress

    /**
     * A single mutable instance that is filled in step by step; nothing resets it between
     * requests.
     */
    val userInfo = ScoreTargetApiService.UserInfo()
    val recommendCourseLiveData = LiveViewData<ScoreTargetApiService.RecommendCourseList>()

    private val disposables = CompositeDisposable()
    /**
     * Lazy, so the Retrofit service is created on the first request, against the httpHost
     * configured at that moment.
     */
    private val apiService: ScoreTargetApiService by lazy {
        RetrofitProvider.getInstance(getApplication())
            .getService(HostConfigManager.getHostConfig().httpHost, ScoreTargetApiService::class.java)
    }

    fun updateProgress(value: Int) {
        progress.value = value
    }

    fun changeHeaderLayoutVisibility(visible: Boolean) {
        headerLiveData.value = visible
    }

    fun skipScoreSetScoreTarget() {
        // Only ever posts true, so observers react to the event rather than to a value that
        // toggles.
        skip.value = true
    }

    fun saveUserInfo() {
        // copy() gives the request its own snapshot, so edits to userInfo after this call do not
        // change what is sent. Results only reach the log.
        disposables.add(apiService.saveUserInfo(userInfo.copy())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.tag(LOG_TAG).i("保存目标信息:${it.isSuccess},${it.msg}")
            }) {
                Timber.tag(LOG_TAG).e(it, "保存目标信息失败")
            })
    }

    fun getRecommendCourseList() {
        // Observers see the loading state before the request is even subscribed.
        recommendCourseLiveData.setLoading()
        disposables.add(apiService.getRecommendCourseList(userInfo.target)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val data = it.data
                // A server-reported failure wins first; then a missing or empty list becomes the
                // empty state. isNullOrEmpty also covers a content field that JSON parsing left
                // null.
                when {
                    !it.isSuccess -> recommendCourseLiveData.setError(it.msg)
                    data == null || data.content.isNullOrEmpty() -> recommendCourseLiveData.setEmpty()
                    else -> recommendCourseLiveData.setData(data)
                }
            }) {
                Timber.tag(LOG_TAG).e(it, "获取推荐课程失败")
                // Any thrown error, not just a connectivity one, ends up in the network-error
                // state.
                recommendCourseLiveData.setNetError()
            })
    }

    override fun onCleared() {
        // Disposes pending requests, so no callback updates the LiveData after the ViewModel is
        // gone.
        disposables.clear()
    }
}

/*
 * Loads a topic task page by zipping two requests, the category list and the first page of topics,
 * into one value. That value is an error message, ViewState.EMPTY or a TopicTaskData. It is
 * delivered on the main thread and mapped onto the matching LiveViewData state. Subscriptions are
 * kept in a CompositeDisposable and cleared when the view model is destroyed.
 */
package com.galdefen.ielts.business.writing.topic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.ViewState
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.ielts.business.writing.WritingInjectionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class TopicTaskViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val PAGE_SIZE = 20
    }

    internal val topicTaskDataLiveData = LiveViewData<TopicTaskData>()
    private val disposables = CompositeDisposable()
    fun getPageData(taskId: Int) {
        // Loading is set first, so observers show progress before either request finishes.
        topicTaskDataLiveData.setLoading()
        WritingInjectionUtil.getWritingApiService(getApplication()).run {
            // Only the first page is requested here (offset = 0), up to PAGE_SIZE topics.
            val topics = getWritingTopicList(compositionCode = taskId, sceneCode = null, offset = 0, size = PAGE_SIZE)
                    .toObservable()
            // zipWith emits only once both requests have returned. The lambda returns Any, and the
            // subscriber tells the cases apart by type.
            disposables.add(getWritingTopicCategoryList(compositionCode = taskId).toObservable().zipWith(topics)
            { t1, t2 ->
                when {
                    // The category failure is checked first, so when both requests fail only
                    // t1.msg is shown.
                    !t1.isSuccess -> {
                        t1.msg
                    }
                    !t2.isSuccess -> {
                        t2.msg
                    }
                    // An empty category list or an empty topic list is enough to show the empty
                    // state.
                    t1.data?.content?.isEmpty() == true -> {
                        ViewState.EMPTY
                    }
                    t2.data?.content?.isEmpty() == true -> {
                        ViewState.EMPTY
                    }
                    else -> {
                        TopicTaskData(categoryList = t1.data!!.content!!, pageOneData = t2.data!!)
                    }
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    is String -> {
                        topicTaskDataLiveData.setError(it)
                    }
                    ViewState.EMPTY -> {
                        topicTaskDataLiveData.setEmpty()
                    }
                    is TopicTaskData -> {
                        topicTaskDataLiveData.setData(it)
                    }
                }
            }, {
                // A network error in either request, or an exception in the zip lambda, ends in
                // the net error state.
                topicTaskDataLiveData.setNetError()
                Timber.tag("写作真题").e(it, "获取页面数据失败")
            }))
        }
    }

    override fun onCleared() {
        // Clearing disposes any request still running, so no result reaches the LiveViewData after
        // the view model is gone.
        disposables.clear()
    }
}

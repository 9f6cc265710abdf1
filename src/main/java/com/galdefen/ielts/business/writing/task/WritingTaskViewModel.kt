/*
 * Fetches one writing task through WritingApiService and publishes the result in
 * writingTaskLiveData. The activities observe that LiveData for both the state display and the
 * content. getWritingTaskDetail sets the loading state first and delivers the Single's result on
 * the main thread. A non-success HttpResult becomes an error carrying its message, a thrown error
 * becomes a network error, and a success sets the data. Each subscription is added to disposables,
 * which onCleared clears.
 */
package com.galdefen.ielts.business.writing.task

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.ielts.business.writing.WritingApiService
import com.galdefen.ielts.business.writing.WritingApiService.WritingTask
import com.galdefen.ielts.business.writing.WritingInjectionUtil
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber

class WritingTaskViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * The service is created on the first request, using the application context.
     */
    private val writingApiService: WritingApiService by lazy {
        WritingInjectionUtil.getWritingApiService(getApplication<Application>())
    }

    private val disposables = CompositeDisposable()

    fun setCurrentItem(index: Int) {
        // postValue lets callers on any thread update the index. The value is delivered to
        // observers on the main thread.
        currentItemLiveData.postValue(index)
    }

    fun getWritingTaskDetail(code: String) {
        // Called on every request, including reloads, so observers see loading before any result.
        writingTaskLiveData.setLoading()
        writingApiService.getTaskDetail(code).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<HttpResult<WritingTask>> {
                override fun onSuccess(t: HttpResult<WritingTask>) {
                    if (!t.isSuccess) {
                        writingTaskLiveData.setError(t.msg)
                    } else {
                        writingTaskLiveData.setData(t.data!!)
                    }
                }

                override fun onError(e: Throwable) {
                    Timber.tag(TAG).e(e)
                    writingTaskLiveData.setNetError()
                }

                // Registering the Disposable lets onCleared cancel a request that is still
                // running.
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    override fun onCleared() {
        // Disposes pending requests so their callbacks no longer update LiveData after the
        // ViewModel is gone.
        disposables.clear()
    }
    val writingTaskLiveData: LiveViewData<WritingTask> = LiveViewData()

    var currentItemLiveData = MutableLiveData<Int>()

    companion object {
        const val TAG = "WritingTask"
    }
}

/*
 * Loads the writing home screen's data and the writing rule text, and exposes both to the UI
 * through LiveData holders. getHomeData merges the home-data request and the recommended-course
 * request into one WritingHome. It publishes a loading, data, error or network-error state on the
 * main thread. The rule text is cached in writingRuleLiveData, which preLoadWritingRule fills only
 * while it is empty and getRuleIntro refreshes whenever it receives non-empty content.
 */
package com.galdefen.ielts.business.writing.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.ielts.business.writing.WritingApiService
import com.galdefen.ielts.business.writing.WritingInjectionUtil
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

class EntranceViewModel(application: Application): AndroidViewModel(application) {
    /**
     * The service is created on first use, not when the view model is constructed.
     */
    private val writingApiService: WritingApiService by lazy {
        WritingInjectionUtil.getWritingApiService(application)
    }

    val writingRuleLiveData = MutableLiveData<String>()

    val homeDataLiveData = LiveViewData<WritingApiService.WritingHome>()

    fun getHomeData() {
        homeDataLiveData.setLoading()
        val remoteWritingHome = writingApiService.requestWritingHomeData()
        val recommendCourseList = writingApiService.getRecommendCourseList("D")
        // zip waits for both requests and pairs their first emissions, and an error from either
        // request fails the whole chain. An unsuccessful result from either request is turned into
        // EmptyDataException, so it reaches setError with a fixed message instead of setNetError.
        Observable.zip(remoteWritingHome, recommendCourseList, { writingHome, recommend ->
            if(writingHome.isSuccess && writingHome.data != null) {
                if (recommend.isSuccess) {
                    // Forecast and authentic come from the home response, and the recommended list
                    // is passed on as it is, even when its data is null.
                    WritingApiService.WritingHome(
                        writingHome.data!!.forecast,
                        writingHome.data!!.authentic,
                        recommend.data
                    )
                } else throw EmptyDataException("数据请求失败")
            } else throw EmptyDataException("数据请求失败")
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                homeDataLiveData.setData(it)
            },{ error ->
                when (error) {
                    is EmptyDataException -> homeDataLiveData.setError(error.message)
                    else -> {
                        homeDataLiveData.setNetError()
                        Timber.tag("写作首页").e(error, "加载数据失败")
                    }
                }
            })
    }

    fun preLoadWritingRule() {
        // After a success, later calls make no request, but each call made while the value is
        // still null starts a new request.
        if (writingRuleLiveData.value == null) {
            writingApiService.getWritingRule()
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<HttpResult<WritingApiService.WritingRule>> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onSuccess(t: HttpResult<WritingApiService.WritingRule>) {
                            // Only successful, non-empty content is stored, so the cache stays
                            // null and a later call tries again.
                            if (t.isSuccess && t.data?.content.isNullOrEmpty().not()) {
                                writingRuleLiveData.value = t.data?.content
                            }
                        }

                        override fun onError(e: Throwable) {
                            Timber.tag(TAG).e(e)
                        }
                    })
        }
    }

    /**
     * Each call creates a new holder and a new request and never reads the cache, so the caller
     * must observe the returned object.
     */
    fun getRuleIntro(): LiveViewData<String> {
        return LiveViewData<String>().apply {
            setLoading()
            writingApiService.getWritingRule()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<HttpResult<WritingApiService.WritingRule>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: HttpResult<WritingApiService.WritingRule>) {
                        if (t.isSuccess) {
                            // Null data or null content counts as empty, so setEmpty is called. A
                            // result that is not successful reports the server's msg instead.
                            val content = t.data?.content ?: ""
                            if (content.isEmpty()) {
                                setEmpty()
                            } else {
                                setData(content)
                                // Filling the cache here makes a later preLoadWritingRule call
                                // skip its request.
                                writingRuleLiveData.value = content
                            }
                        } else {
                            setError(t.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        setNetError()
                    }

                })
        }
    }

    /**
     * This type separates failures reported by the server from thrown transport errors in
     * getHomeData's error handler.
     */
    class EmptyDataException(message: String) : Throwable(message)

    companion object {
        const val TAG = "WritingEntrance"
    }
}

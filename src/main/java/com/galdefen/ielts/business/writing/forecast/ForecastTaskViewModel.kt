/*
 * Loads the forecast topic list for a task and month through the writing API service and reports
 * each result as a state on a LiveViewData. Each call first sets loading, and results are
 * delivered on the main thread. A successful response becomes data or empty, a server failure
 * becomes an error carrying the message, and a thrown failure becomes a network error and is
 * logged.
 */
package com.galdefen.ielts.business.writing.forecast

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.ielts.business.writing.ForecastTopicList
import com.galdefen.ielts.business.writing.WritingInjectionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class ForecastTaskViewModel(application: Application) : AndroidViewModel(application) {

    val forecastTopicListLiveData = LiveViewData<ForecastTopicList>()

    @SuppressLint("CheckResult")
    fun getPageData(monthId: String, taskId: Int) {
        forecastTopicListLiveData.setLoading()

        val api =
                WritingInjectionUtil.getWritingApiService(getApplication<Application>())
        api.getForecastTopicList(taskId, monthId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it ->
                    if (it.isSuccess) {
                        // Both parts are required because the pager's pages come from scenes and
                        // their topics from content, so a response missing either one counts as
                        // empty.
                        if (it.data?.content.isNullOrEmpty() || it.data?.scenes.isNullOrEmpty()) {
                            forecastTopicListLiveData.setEmpty()
                        } else {
                            // data cannot be null here, because a null data fails the check above.
                            forecastTopicListLiveData.setData(it.data!!)
                        }
                    } else {
                        forecastTopicListLiveData.setError(it.msg)
                    }
                }, {
                    // This branch handles exceptions from the request itself, such as connection
                    // failures, unlike the server-reported failure handled above.
                    forecastTopicListLiveData.setNetError()
                    Timber.tag("写作机经- 写作真题的大作文/小作文页面").e(it, "获取页面数据失败")
                })
    }

}

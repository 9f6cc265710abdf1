/*
 * Loads the writing forecast stage list on each getPageData call and turns the outcome into one
 * state on a single LiveViewData that observers read. The state is one of loading, server error,
 * empty, data or network error, and results are delivered on the main thread.
 */
package com.galdefen.ielts.business.writing.forecast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.ielts.business.writing.ForecastStageListWrapper
import com.galdefen.ielts.business.writing.WritingInjectionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class ForecastViewModel(application: Application) : AndroidViewModel(application) {
    val forecastHistoryLiveData = LiveViewData<ForecastStageListWrapper>()

    fun getPageData() {
        // Loading is set before the request starts, so observers see it first, and each new call
        // resets the state again.
        forecastHistoryLiveData.setLoading()
        WritingInjectionUtil.getWritingApiService(getApplication<Application>()).getForecastStageList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ forecastStageList ->
                if (!forecastStageList.isSuccess) {
                    forecastHistoryLiveData.setError(forecastStageList.msg)
                } else if (forecastStageList.data?.content.isNullOrEmpty()) {
                    forecastHistoryLiveData.setEmpty()
                } else {
                    forecastHistoryLiveData.setData(forecastStageList.data!!)
                }
            }, {
                // Any exception thrown in the stream ends up here. This is kept apart from the
                // server-reported failure above, which carries its own msg.
                forecastHistoryLiveData.setNetError()
                Timber.tag("写作机经-历史预测").e(it, "获取页面数据失败")
            })
    }
}

/*
 * Fetches the course list for one course type and publishes every outcome through
 * courseListLiveData, which the fragment and its state frame observe. Each getData call marks
 * loading, then posts error, empty or data on the main thread; a request failure becomes a
 * net-error state.
 */
package com.galdefen.writing.home.coursetab

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.AppConfig
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.writing.home.HomeApi
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class CourseTabCellViewModel(application: Application) : AndroidViewModel(application) {

    val courseListLiveData = LiveViewData<CourseListEntity>()

    /**
     * Lazy, so the service is built on the first getData call.
     */
    private val apiService: HomeApi by lazy {
        RetrofitProvider.getInstance(getApplication())
            .getService(
                AppConfig.getInstance().appHost,
                HomeApi::class.java
            )
    }

    fun getData(courseType: Int) {
        courseListLiveData.setLoading()
        apiService.getCourseList2(courseType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // An unsuccessful response posts its msg as the error and stops there.
                    if (!it.isSuccess) {
                        courseListLiveData.setError(it.msg)
                        return@subscribe
                    }

                    // Null or empty types count as empty, so data is only ever set with at least
                    // one category.
                    if (it.data?.types.isNullOrEmpty()) {
                        courseListLiveData.setEmpty()
                    } else {
                        courseListLiveData.setData(it.data!!)
                    }
                },
                {
                    courseListLiveData.setNetError()
                    Timber.tag("课程tab子页面").e(it, "获取页面数据")
                }
            )
    }
}

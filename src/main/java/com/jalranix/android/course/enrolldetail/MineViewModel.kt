/*
 * Loads one enrolled course's detail into enrolledCourseListLiveData. Each call first marks it
 * loading; the result arrives on the main thread as data, as the server's message when the
 * response is not a success or carries no data, or as a net error, logged under the tag 课程详情, when
 * the request itself fails.
 */
package com.jalranix.android.course.enrolldetail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class MineViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created on first use, with the HTTP host read at that moment.
     */
    private val apiService: MineApiService by lazy {
        RetrofitProvider.getInstance(getApplication())
            .getService(HostConfigManager.getHostConfig().httpHost, MineApiService::class.java)
    }

    val enrolledCourseListLiveData: LiveViewData<MineApiService.EnrolledCourseList> = LiveViewData()

    fun getEnrolledCourseList(courseId: String) {
        enrolledCourseListLiveData.setLoading()
        apiService.getEnrolledCourseList(courseId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess && it.data != null) {
                    enrolledCourseListLiveData.setData(it.data!!)
                } else {
                    enrolledCourseListLiveData.setError(it.msg)
                }
            }, {
                Timber.tag("课程详情").e(it)
                enrolledCourseListLiveData.setNetError()
            })
    }
}

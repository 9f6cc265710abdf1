/*
 * Loads a VIP course's introduction from CourseIntroApiService and publishes it through
 * courseIntroLiveData, which the activity observes. Each call first marks the live data as
 * loading. It then runs the request on the IO scheduler and delivers the outcome on the main
 * thread as data, a server message error or a network error.
 */
package com.jalranix.android.course.courseintro

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class VipCourseIntroViewModel(application: Application) : AndroidViewModel(application) {


    private val introApiService: CourseIntroApiService =
        CourseIntroInjectionUtil.getCourseIntroApiService(application)

    internal val courseIntroLiveData = LiveViewData<VipCourseIntro>()

    fun getCourseIntro(vipCourseId: String) {
        courseIntroLiveData.setLoading()
        introApiService.getVipCourseDetail(vipCourseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response flagged unsuccessful becomes an error carrying the server's msg.
                if (!it.isSuccess) {
                    Timber.tag("VIP课程介绍").e("加载课程介绍失败," + it.msg)
                    courseIntroLiveData.setError(it.msg)
                } else {
                    Timber.tag("VIP课程介绍").i("加载课程介绍成功")
                    courseIntroLiveData.setData(it.data!!)
                }
            }, {
                Timber.tag("VIP课程介绍").e(it, "加载课程介绍失败")
                // Failures of the request itself set the network-error state rather than a
                // message.
                courseIntroLiveData.setNetError()
            })

    }

}

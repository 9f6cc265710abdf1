/*
 * Loads a course's teacher introductions and lesson timetable through a Retrofit service and
 * publishes each result in its own LiveViewData holder. Each request first marks its holder as
 * loading, then delivers callbacks on the main thread. A response with isSuccess becomes data, any
 * other response becomes an error carrying its msg, and a thrown failure is logged and turns into
 * a network error. All subscriptions are collected in one CompositeDisposable, which is cleared
 * when the ViewModel is cleared.
 */
package com.jalranix.android.course.courseintro

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Timber tag shared by this module's course intro code.
 */
internal const val LOG_TAG = "课程介绍页面"

class CourseIntroViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The service is bound to the httpHost of the current host config, read once when the
     * ViewModel is constructed.
     */
    private val courseApiService =
        RetrofitProvider.getInstance(application).getService(HostConfigManager.getHostConfig().httpHost, CourseIntroApiService::class.java)
    val teacherIntrosLiveViewData: LiveViewData<List<TeacherIntro>> = LiveViewData()
    val lessonIntrosLiveData: LiveViewData<List<LessonIntro>> = LiveViewData()
    private val disposables = CompositeDisposable()

    /**
     * Each call adds a new subscription without cancelling an earlier one, so overlapping calls
     * can each update the holder.
     */
    fun getTeachIntroData(courseId: String) {
        teacherIntrosLiveViewData.setLoading()
        disposables.add(courseApiService
                .getCourseIntroTeachList(courseId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccess) {
                        // If data is null on a successful response, the `!!` throws here, and
                        // RxJava 2's lambda observer routes that exception to the error callback
                        // below.
                        teacherIntrosLiveViewData.setData(it.data!!)
                    } else {
                        teacherIntrosLiveViewData.setError(it.msg)
                    }
                }, {
                    Timber.tag(LOG_TAG).e(it, "请求老师介绍页数据")
                    teacherIntrosLiveViewData.setNetError()
                }))

    }

    fun getLessonIntro(courseId: String) {
        lessonIntrosLiveData.setLoading()
        disposables.add(courseApiService
                .getCourseIntroTimeTable(courseId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccess) {
                        lessonIntrosLiveData.setData(it.data!!)
                    } else {
                        lessonIntrosLiveData.setError(it.msg)
                    }
                }, {
                    Timber.tag(LOG_TAG).e(it, "请求课程表数据")
                    lessonIntrosLiveData.setNetError()
                }))

    }

    /**
     * Clearing the disposables stops pending requests from writing into the LiveViewData holders
     * after the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }

}

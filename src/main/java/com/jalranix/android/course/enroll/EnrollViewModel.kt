/*
 * Runs the enroll and teacher-WeChat requests and hands each result back as a LiveViewData the
 * caller observes. Each method creates a fresh holder, starts an RxJava Single on the io scheduler
 * and fills the holder from callbacks on the main thread, so the returned object changes after it
 * is returned. Every subscription goes into one shared CompositeDisposable, which onCleared
 * clears.
 */
package com.jalranix.android.course.enroll

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.jalranix.android.course.enroll.EnrollApiService.EnrollClassResp
import com.jalranix.android.course.enroll.EnrollApiService.HomeEnrollClassParam
import com.jalranix.android.course.enroll.EnrollApiService.TeacherWechatEntity
import com.galdefen.android.framework.net.HttpResult
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * 报名课程ViewModel
 */
class EnrollViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built on first use and then shared by both request methods.
     */
    private val apiService: EnrollApiService by lazy {
        createApiService<EnrollApiService>(
            application
        )
    }
    private val disposables = CompositeDisposable()

    fun enrollCourseFromList(
        context: AppCompatActivity,
        courseId: Int,
    ): LiveViewData<String> {
        // The third argument travels inside HomeEnrollClassParam and tells the server which entry
        // point the enrollment came from; the intro-page variant passes coursePage.
        return enrollCourseInternal(context, courseId, "courseList")
    }

    internal fun enrollCourseFromIntroPage(
        context: AppCompatActivity,
        courseId: Int,
    ): LiveViewData<String> {
        return enrollCourseInternal(context, courseId, "coursePage")
    }

    private fun enrollCourseInternal(
        context: AppCompatActivity,
        courseId: Int,
        type: String,
    ): LiveViewData<String> {
        val data = LiveViewData<String>()
        // Observers see loading at once; getTeacherWechatId has no such step, so its holder stays
        // in its initial state until a reply arrives.
        data.setLoading()
        apiService.enrollCourse(HomeEnrollClassParam(courseId, type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<HttpResult<EnrollClassResp>> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(httpResult: HttpResult<EnrollClassResp>) {
                    if (httpResult.isSuccess) {
                        Timber.tag(LOG_TAG).i("报名课程成功,请求日历权限")
                        // Posted before the permission prompt, so subscribers learn of the
                        // enrollment even if calendar access is refused.
                        EventBus.getDefault().post(EnrollSuccessMessage())
                        // The result is set only inside this callback, so observers get the jump
                        // path after the permission step ends, granted or denied, and the Activity
                        // stays referenced by this closure until then.
                        CalendarPermissionUtil.requestCalendarPermissions(context) { hasPermission ->
                            if (hasPermission) {
                                Timber.tag(LOG_TAG).i("获取日历权限成功")
                                CalendarPermissionUtil.insertCalendarEvents(
                                    getApplication<Application>(),
                                    courseId.toString()
                                )
                            } else {
                                Timber.tag(LOG_TAG).i("获取日历权限失败")
                            }
                            // A missing body or jumpPath becomes an empty string, so success
                            // always delivers a non-null value.
                            data.setData(httpResult.data?.jumpPath ?: "")
                        }
                    } else {
                        Timber.tag(LOG_TAG).e("报名课程失败，${httpResult.msg}")
                        // The server message is only logged; the error state carries none.
                        data.setError()
                    }
                }

                override fun onError(e: Throwable) {
                    Timber.tag(LOG_TAG).e(e, "报名课程失败")
                    data.setNetError("请求失败")
                }
            })
        return data
    }


    /**
     * 获取老师微信号
     *
     * @param courseId 课程id
     */
    internal fun getTeacherWechatId(courseId: String): LiveViewData<TeacherWechatEntity> {
        val data = LiveViewData<TeacherWechatEntity>()
        apiService.getTeacherWechaId(courseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<HttpResult<TeacherWechatEntity>> {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
                override fun onSuccess(t: HttpResult<TeacherWechatEntity>) {
                    if (t.isSuccess) {
                        val teacherWechatEntity = t.data
                        // A successful reply without a body shows as the empty state, not as data
                        // or an error.
                        if (teacherWechatEntity == null) {
                            data.setEmpty()
                        } else {
                            data.setData(teacherWechatEntity)
                        }
                    } else {
                        // Unlike the enroll path, the server message is passed to the error state.
                        data.setError(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    data.setNetError("获取老师微信号失败。")
                    Timber.tag("CourseIntro").e("获取老师微信号:$e")
                }
            })
        return data
    }

    override fun onCleared() {
        // Disposes requests still in flight so their callbacks no longer reach the holders or the
        // Activity.
        disposables.clear()
    }

    companion object {
        private const val LOG_TAG = "报名课程"
    }
}

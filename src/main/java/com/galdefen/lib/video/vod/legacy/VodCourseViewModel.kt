/*
 * Fetches permission to play a recorded lesson and reports playback progress to the course
 * service. getVodUrl publishes loading, then either a VodPermission or an error state to
 * vodPermissionLiveData. A success becomes Allow, and a failure with code "A00030" triggers a
 * second request whose result becomes Denied. uploadProgress sends the position and posts a
 * PlayProgressChangeMessage on the default EventBus only when the server reports success.
 */
package com.galdefen.lib.video.vod.legacy

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.net.HttpResultException
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.lib.video.CourseApiService
import com.galdefen.lib.video.PlayProgressChangeMessage
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class VodCourseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Observers see setLoading first, then exactly one of setData, setError or setNetError for
     * each getVodUrl call.
     */
    internal val vodPermissionLiveData = LiveViewData<VodPermission>()

    fun getVodUrl(courseId: String, lessonId: String) {
        vodPermissionLiveData.setLoading()
        val courseApiService = getCourseApiService(getApplication())
        val userId = UserManager.getInstance(getApplication()).userId
        courseApiService.getVodDetail(CourseApiService.VodParams(courseId, lessonId, userId))
            .map {
                // The map runs on an io thread because of subscribeOn, so the blockingGet below
                // waits off the main thread; any exception thrown here, including a null data from
                // !!, reaches the error callback.
                return@map if (it.isSuccess) {
                    VodPermission.Allow(it.data!!)
                } else if (it.code == "A00030") {
                    // A failed sales request is rethrown as HttpResultException, so it surfaces
                    // through setError rather than as Denied.
                    val result =
                        courseApiService.getSalesWechat(CourseApiService.SalesParams(courseId))
                            .blockingGet()
                    if (result.isSuccess) {
                        VodPermission.Denied(result.data!!)
                    } else throw HttpResultException(result)
                } else {
                    throw HttpResultException(it)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.tag("点播视频课程").i(it.toString())
                vodPermissionLiveData.setData(it)
            }, {
                Timber.tag("点播视频课程").e(it, "获取播放地址失败")
                // Only HttpResultException carries a server message for setError; any other
                // throwable, such as an I/O failure, is treated as a network error.
                if (it is HttpResultException) {
                    vodPermissionLiveData.setError(it.message)
                } else {
                    vodPermissionLiveData.setNetError()
                }
            })

    }

    /**
     * Only cPosition is sent as progress; duration is used only in the EventBus message.
     */
    fun uploadProgress(courseId: String, lessonId: String, cPosition: Long, duration: Long) {
        // retry(3) resubscribes on errors only, so at most four requests are made; a non-success
        // HttpResult is not retried.
        getCourseApiService(getApplication()).updateLessonProgress(
            CourseApiService.LessonProgressParams(
                userId = getUserManager().userId,
                courseId = courseId,
                lessonId = lessonId,
                progress = cPosition
            )
        )
            .retry(3)
            .subscribe(object : SingleObserver<HttpResult<String>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(stringHttpResult: HttpResult<String>) {
                    if (stringHttpResult.isSuccess) {
                        Timber.tag("上传录播课播放记录").i("上传播放记录成功")
                        EventBus.getDefault().post(
                            PlayProgressChangeMessage(
                                courseId,
                                lessonId,
                                cPosition,
                                duration
                            )
                        )
                    } else {
                        Timber.tag("上传录播课播放记录").i("上传播放记录失败 $stringHttpResult")
                    }
                }

                override fun onError(e: Throwable) {
                    Timber.tag("上传录播课播放记录").e(e)
                }
            })
    }

}

/*
 * Backs a live-replay playback screen by pairing the full-screen and document-layout state, asking
 * the course service whether the user may watch a lesson, and uploading watch progress.
 * getPlaybackParams runs its request chain on an IO thread. When the server returns code A00030,
 * it fetches sales data on that same thread so the screen shows a Denied state instead of an
 * error. updateProgress works separately and posts an EventBus message only after a successful
 * upload.
 */
package com.galdefen.lib.video.playback

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.net.HttpResultException
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.lib.video.CourseApiService
import com.galdefen.lib.video.PlayProgressChangeMessage
import com.galdefen.lib.video.datastatstics.LessonRecordEvent
import com.galdefen.lib.video.datastatstics.LessonType
import com.galdefen.lib.video.datastatstics.LessonUtil
import com.galdefen.lib.video.vod.legacy.getCourseApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

private const val LOG_TAG = "直播回放"

@SuppressLint("CheckResult")
class PlaybackCourseViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Set later by startTrack, and only when the lesson lookup returns a non-null lesson. It stays
     * null until then.
     */
    var lessonRecordEvent: LessonRecordEvent? = null

    /**
     * getPlaybackParams is the only code shown that drives this: it sets loading first, then
     * either data or an error.
     */
    internal val playbackPermissionLiveData = LiveViewData<PlaybackPermission>()

    /**
     * 当前是否是全屏模式。
     */
    val isFullScreenLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * 当前直播文档的模式。
     */
    val videoDocTypeLiveData = MutableLiveData<VideoDocType>(VideoDocType.DOC_LARGE_VIDEO_SMALL)

    /**
     * 视频文档模式的改变，[VideoDocType]以及是否是全屏模式的[Pair]
     */
    val videoDocTypeAndScreenState: MediatorLiveData<Pair<VideoDocType, Boolean>>

    /**
     * Both sources start non-null (false and DOC_LARGE_VIDEO_SMALL), which keeps the !! reads
     * valid. Each change pairs the new value with the other source's current one, so entering full
     * screen alone emits (DOC_LARGE_VIDEO_SMALL, true).
     */
    init {
        val d = MediatorLiveData<Pair<VideoDocType, Boolean>>()
        d.addSource(isFullScreenLiveData) { d.value = videoDocTypeLiveData.value!! to it }
        d.addSource(videoDocTypeLiveData) { d.value = it to isFullScreenLiveData.value!! }
        videoDocTypeAndScreenState = d
    }

    /**
     * 获取回放地址
     */
    fun getPlaybackParams(
        courseId: String,
        lessonId: String,
    ) {
        playbackPermissionLiveData.setLoading()
        val service = getCourseApiService(getApplication())
        service.getPlaybackDetail(
            CourseApiService.PlaybackParams(
                courseId = courseId,
                lessonId = lessonId,
                userId = getUserManager().userId.toString(),
            )
        ).map {
            // Only the first element is used. An empty list or null data throws here, which is not
            // an HttpResultException, so the screen shows the network-error state.
            if (it.isSuccess) {
                PlaybackPermission.Allow(it.data!!.first())
            } else {
                if (it.code == "A00030") {
                    // blockingGet runs on the IO thread chosen by subscribeOn, so the main thread
                    // never waits. Its failure goes to the same error branch.
                    val data = service.getSalesWechat(CourseApiService.SalesParams(courseId = courseId)).blockingGet()
                    if (data.isSuccess) {
                        PlaybackPermission.Denied(data.data!!)
                    } else {
                        throw HttpResultException(data)
                    }
                } else {
                    throw HttpResultException(it)
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.tag(LOG_TAG).i(it.toString())
                playbackPermissionLiveData.setData(it)
            }, {
                Timber.tag(LOG_TAG).e(it, "获取播放地址失败")
                // Server failures show the server's message. Any other exception shows the
                // network-error state.
                if (it is HttpResultException) {
                    playbackPermissionLiveData.setError(it.message)
                } else {
                    playbackPermissionLiveData.setNetError()
                }
            })
        // Tracking starts at once, alongside the permission request and whatever its result.
        startTrack(courseId, lessonId)
    }

    private fun startTrack(courseId: String, lessonId: String) {
        LessonUtil.getLessonAsync(getApplication(), courseId, lessonId) { lesson ->
            if (lesson != null) {
                lessonRecordEvent = LessonRecordEvent(lesson, LessonType.PLAYBACK)
                lessonRecordEvent!!.start()
            }
        }
    }

    /**
     * duration is not uploaded; it is only forwarded in the progress message.
     */
    fun updateProgress(
        courseId: String,
        lessonId: String,
        position: Long,
        duration: Long,
    ) {
        // retry(3) resubscribes up to three times on an error. A response that arrives but is
        // unsuccessful is not retried.
        getCourseApiService(getApplication()).updateLessonProgress(
            CourseApiService.LessonProgressParams(
                getUserManager().userId,
                courseId,
                lessonId,
                position
            )
        ).observeOn(AndroidSchedulers.mainThread())
            .retry(3)
            .subscribe({
                // Other screens are notified only after the server accepted the progress.
                if (it.isSuccess) {
                    Timber.tag("直播回放页面").i("上传播放记录成功")
                    // 通知课程页面（如果存在）更新进度
                    EventBus.getDefault().post(PlayProgressChangeMessage(courseId, lessonId, position, duration))
                } else {
                    Timber.tag("直播回放页面").i("上传播放记录失败 $it")
                }
            }, {
                Timber.tag("直播回放页面").i(it, "上传播放记录失败")
            })
    }

}

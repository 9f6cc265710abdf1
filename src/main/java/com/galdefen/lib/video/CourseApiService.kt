package com.galdefen.lib.video

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Lesson video addresses, play permission and play progress (httpHost). A result with code
 * "A00030" means the user may not watch the lesson.
 */
interface CourseApiService {

    @POST("course/playback/detail")
    fun getPlaybackDetail(@Body params: PlaybackParams): Single<HttpResult<List<PlaybackDetail>>>

    @POST("course/sales/wechat")
    fun getSalesWechat(@Body params: SalesParams): Single<HttpResult<SalesWeChat>>

    @POST("course/lesson/progress")
    fun updateLessonProgress(@Body params: LessonProgressParams): Single<HttpResult<String>>

    @POST("course/vod/detail")
    fun getVodDetail(@Body params: VodParams): Single<HttpResult<VodDetail>>

    data class PlaybackParams(val courseId: String, val lessonId: String, val userId: String)

    data class SalesParams(val courseId: String)

    /**
     * The WeChat id of the teacher who grants access to the course.
     */
    data class SalesWeChat(val wechat: String)

    data class LessonProgressParams(val userId: Int, val courseId: String, val lessonId: String, val progress: Long)

    data class VodParams(val courseId: String, val lessonId: String, val userId: Int)
}

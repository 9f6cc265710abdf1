/*
 * Declares Retrofit endpoints for a course intro page: the intro, its lesson outline, its teachers
 * and a VIP course detail. Each returns an RxJava Single wrapping HttpResult, so no request is
 * sent until the Single is subscribed.
 */
package com.jalranix.android.course.courseintro

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CourseIntroApiService {
    /**
     * The query is fixed in the path, so every intro request carries type=lin and only the body
     * varies.
     */
    @POST("course/intro/alpha?type=lin")
    fun requestCourseIntro(@Body courseIntroParams: CourseIntroParams): Single<HttpResult<CourseIntroEntity>>

    /**
     * Request body for requestCourseIntro, pairing the course id string with a numeric user id.
     */
    data class CourseIntroParams(
        val id: String,
        val userid: Int
    )

    /**
     * The last four fields have no defaults, so Kotlin code constructing this must pass them;
     * trylistentime is non-null and defaults to 0.
     */
    data class CourseIntroEntity(
        var courseid: String? = null,
        var coursetype: String? = null,
        var discountPrice: String? = null,
        var goodsSynopsis: String? = null,
        var id: Int? = 0,
        var limitsale: String? = null,
        var masterGraphPc: String? = null,
        var name: String? = null,
        var picbk: String? = null,
        var priceStr: String? = null,
        var showCourseTimesinfo: String? = null,
        var sold: String? = null,
        var studyNum: String? = null,
        var trylistentime: Int = 0,
        var type: String? = null,
        var commentAmazing: String? = null,
        var shareUrl: String? = null,
        var showName: String? = null,
        var introducepics: List<String>? = null,
        var showNum: Int? = 0,
        var serverCurrentTime: Long?,
        var signUpEndTime: Long?,
        var signUpDuration: Long?,
        var jumpPath: String?,
    )
    /**
     * 获取课程安排
     */
    @POST("course/outline/{id}")
    fun getCourseIntroTimeTable(@Path("id") courseId: String): Single<HttpResult<List<LessonIntro>>>

    /**
     * 获取老师介绍
     */
    @POST("course/{id}/teachers")
    fun getCourseIntroTeachList(@Path("id") courseId: String): Single<HttpResult<List<TeacherIntro>>>

    /**
     * 体验课正价详情
     */
    @GET("vip/course/detail/get")
    fun getVipCourseDetail(@Query("code") vipCourseId: String): Single<HttpResult<VipCourseIntro>>

}

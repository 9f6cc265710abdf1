/*
 * Retrofit interface for the course calendar and enrollment endpoints, with its request and
 * response models as nested data classes. Each call returns an RxJava Single wrapping HttpResult,
 * so no request is sent until something subscribes.
 */
package com.jalranix.android.course.enroll

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface EnrollApiService {

    @GET("course/system/calendar/list")
    fun getCalendarLessonList(@Query("courseId") courseId: String): Single<HttpResult<CalendarLessonList>>

    @GET("promte/get/sales/wx")
    fun getTeacherWechaId(@Query("courseId") courseId: String):
            Single<HttpResult<TeacherWechatEntity>>

    @POST("promte/add/usr/crm")
    fun enrollCourse(@Body body: EnrollCourseParams): Single<HttpResult<TeacherWechatEntity>>


    /**
     * content is declared non-null, while total may be null.
     */
    data class CalendarLessonList(val total: Int?, val content: List<CalendarLesson>)

    /**
     * start and end are epoch milliseconds, written as DTSTART and DTEND. relative is milliseconds
     * before the start and becomes the reminder's minutes. title is both the event title and the
     * key that deleteCalendarEvent matches on.
     */
    data class CalendarLesson(
        val title: String?,
        val start: Long,
        val end: Long,
        val jumpPath: String?,
        val notes: String?,
        val relative: Long
    )

    data class TeacherWechatEntity(
        val codeQr: String?,
        val wechat: String?
    )

    data class EnrollCourseParams(
        val courseId: String,
        val id: Int
    )

    /**
     * This overloads enrollCourse; Kotlin picks the overload by the body's type, while Retrofit
     * maps each overload to its own annotated endpoint.
     */
    @POST("apply/course")
    fun enrollCourse(@Body param: HomeEnrollClassParam): Single<HttpResult<EnrollClassResp>>

    data class EnrollClassResp(
        val jumpPath: String
    )

    data class HomeEnrollClassParam(
        val courseId: Int,
        val location: String
    )
}

package com.jalranix.android.course.enrolldetail

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface MineApiService {
    /**
     * One enrolled course: the header (its current lesson in showstate/liveid/viewnode) and its
     * lessons.
     */
    data class EnrolledCourseList(
        val showstate: Int,
        val jumpPath: String?,
        val liveid: Int?,
        val viewnode: Int,
        val showname: String?,
        val pic: String?,
        val lessontitle: String?,
        val lessonsubtitle: String?,
        val name: String?,
        val hname: String?,
        val bname: String?,
        val timeinfo: String?,
        val data: List<EnrolledCourseEntity>?
    )

    /**
     * One lesson. state: 1 live, 2 not started, 3 replay, 4 replay being made, 5 replay in
     * progress, 6 recorded video; viewnode is the watched position in ms.
     */
    data class EnrolledCourseEntity(
        val state: Int,
        val name: String?,
        val statename: String?,
        val number: String?,
        val teachername: String?,
        val subtitle: String?,
        val viewnode: Int,
        val liveid: Int?,
        val id: Int
    )

    @GET("mycourse/detail")
    fun getEnrolledCourseList(@Query("courseId") courseId: String): Single<HttpResult<EnrolledCourseList>>
}

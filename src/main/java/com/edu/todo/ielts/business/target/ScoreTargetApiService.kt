/*
 * Declares the Retrofit calls and JSON shapes of the score-target onboarding. saveUserInfo posts
 * the collected answers as a JSON body. getRecommendCourseList sends the target as a query
 * parameter and returns the course list. Each result arrives as a Single wrapped in HttpResult.
 */
package com.edu.todo.ielts.business.target

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import java.io.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Onboarding calls on the httpHost backend: save the answers, fetch the courses recommended for a
 * target score.
 */
interface ScoreTargetApiService {

    @POST("target/userInfo")
    fun saveUserInfo(@Body userInfo: UserInfo): Single<HttpResult<Any>>

    @GET("target/recommend/course")
    fun getRecommendCourseList(@Query("target") target: String?): Single<HttpResult<RecommendCourseList>>

    /** The onboarding answers; each is null until answered. */
    data class UserInfo(
        var target: String? = null,
        var examinationtime: String? = null,
        var historyScore: String? = null,
        var grade: String? = null,
        var workstate: String? = null
    )

    data class RecommendCourseList(val content: List<RecommendCourse>)

    /**
     * Serializable, so a course can be placed in a Bundle or Intent extra.
     */
    data class RecommendCourse(
        val id: Int,
        val title: String,
        val imgUrl: String?,
        val showNum: Int,
        val lessonDesc: String,
        val lessonList: List<RecommendCourseLesson>,
        val jumpPath: String
    ) : Serializable

    data class RecommendCourseLesson(val label: String, val name: String) : Serializable
}

/*
 * Declares the Retrofit endpoints for the writing section and the models their JSON responses map
 * to. These cover home data, recommended courses, forecast stages and topics, authentic topic
 * categories and paged topic lists, a single task's detail, and the rules text. Every call returns
 * an RxJava stream wrapping HttpResult. The home endpoint appears twice, once as an Observable and
 * once as a Single, with different path forms.
 */
package com.galdefen.ielts.business.writing

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface WritingApiService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL. The relative form at getWritingHome instead appends to the base URL
     * path.
     */
    @GET("/write/info/home")
    fun requestWritingHomeData(): Observable<HttpResult<WritingHome>>

    @GET("recommend/course/info")
    fun getRecommendCourseList(@Query("cate") courseType: String): Observable<HttpResult<RecommendCourseList?>>

    @GET("write/info/home")
    fun getWritingHome(): Single<HttpResult<WritingHome>>

    @GET("write/forecast/term/list")
    fun getForecastStageList(): Single<HttpResult<ForecastStageListWrapper>>

    @GET("write/forecast/composition/list")
    fun getForecastTopicList(
        @Query("compositionCode") compositionCode: Int,
        @Query("code") code: String
    ): Single<HttpResult<ForecastTopicList>>


    @GET("write/authentic/scene/list")
    fun getWritingTopicCategoryList(
        @Query("compositionCode") compositionCode: Int,
    ): Single<HttpResult<WritingTopicCategoryList>>

    @GET("write/authentic/composition/list")
    fun getWritingTopicList(
        @Query("compositionCode") compositionCode: Int,
        @Query("sceneCode") sceneCode: String? = null,
        @Query("offset") offset: Int = 0,
        @Query("size") size: Int = 10
    ): Single<HttpResult<WritingTopicList>>

    @GET("write/composition/detail")
    fun getTaskDetail(@Query("code") code: String): Single<HttpResult<WritingTask>>

    @GET("write/info/intro")
    fun getWritingRule(): Single<HttpResult<WritingRule>>

    // 作文首页头部数据
    data class WritingHome(
        val forecast: WritingForecast,
        val authentic: WritingAuthentic,
        @Transient var course: RecommendCourseList? = null,
    )

    // 作文首页 预测模块数据
    data class WritingForecast(
        val title: String,
        val code: String,
        val desc: String,
        val taskOne: String,
        val taskTwo: String,
    )

    // 作文首页 真题模块数据
    data class WritingAuthentic(
        val title: String,
        val desc: String,
        val tags: List<String>,
    )

    // 推荐课程
    data class RecommendCourseList(val total: Int?, val content: List<RecommendCourse>)

    /**
     * Only title is non-null, so callers must handle a missing description, info, image or jump
     * path.
     */
    data class RecommendCourse(
        val title: String,
        val desc: String?,
        val info: String?,
        val imgUrl: String?,
        val jumpPath: String?
    )

    data class WritingRule(
        val content: String,
    )

    /**
     * The single scenePic and the stemPic list share the WritingTaskPicture shape.
     */
    data class WritingTask(
        val code: String,
        val setCode: String,
        val compositionCode: String,
        val title: String,
        val sceneCode: String,
        val sceneName: String,
        val scenePic: WritingTaskPicture,
        val keyKing: String,
        val modelEssay: String,
        val explain: String,
        val stemPic: List<WritingTaskPicture>
    )

    /**
     * Width and height are carried with the URL, so a layout can size the image before it loads.
     */
    data class WritingTaskPicture(
        val url: String,
        val width: Int,
        val height: Int,
    )

}

/*
 * Declares Retrofit endpoints for the "my course" screens, with each reply wrapped in HttpResult
 * and delivered once through an RxJava Single. One call fetches the tabs, another fetches one page
 * of courses for a tab type, and a third fetches recommended courses. The nested data classes give
 * the JSON shape of each reply.
 */
package com.jalranix.android.course.enrolllist

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface MyCourseTabApiService {
    data class CourseTabList(
        val content: List<CourseTabItem>
    )
    data class CourseTabItem(
        val id: Int,
        val name: String,
        val isRemind: Int
    )
    @GET("mycourse/tab/list")
    fun getTabList(): Single<HttpResult<CourseTabList>>

    data class MyCourseTabListResp(
        val total: Int,
        val offset : Int,
        val content: List<MyCourseTabItemEntity>
    )
    data class MyCourseTabItemEntity(
        val courseId: Int,
        val courseTypeId: Int,
        val intro: String,
        val name: String,
        val picbk: String,
        val dateRange: String, //日期范围
        val isLiving: Boolean,
    )
    /**
     * If a caller omits them, offset defaults to 0, size to 10 and firstQuery to 0. Retrofit drops
     * a query parameter whose value is null.
     */
    @GET("mycourse/tab/page")
    fun getMyCourseTab(
        @Query("type") type: Int,
        @Query("offset") offset : Int? = 0,
        @Query("size") size : Int? = 10,
        @Query("firstQuery") firstQuery: Int? = 0): Single<HttpResult<MyCourseTabListResp>>

    /**
     * content is nullable, so callers must handle a reply that has no list.
     */
    data class MyCourseRecommendResponse(
        val content: List<CourseRecommend>?,
        val total:Int = 0
    )
    @GET("recommend/mycourse/list")
    fun getMyCourseRecommend(
    ): Single<HttpResult<MyCourseRecommendResponse>>
}

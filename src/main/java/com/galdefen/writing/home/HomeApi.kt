/*
 * Retrofit interface for the home screen's course and promotion endpoints. Course types come as an
 * Observable, while course pages and promotions each come as a Single wrapped in HttpResult.
 */
package com.galdefen.writing.home

import com.galdefen.android.framework.net.HttpResult
import com.galdefen.writing.home.coursetab.ClassTypeBean
import com.galdefen.writing.home.coursetab.CourseListEntity
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * HomeViewModel calls getTabPageRecommend with location 2.
 */
interface HomeApi {

    /**
     * 获取课程类型
     */
    @GET("course/tab/list")
    fun getCourseTypeList2(): Observable<HttpResult<List<ClassTypeBean.DataBean>>>


    /**
     * 获取课程
     */
    @GET("course/tab/page")
    fun getCourseList2(@Query("typeId") type: Int): Single<HttpResult<CourseListEntity>>

    /**
     * 获取指定位置的推广
     */
    @GET("recommend/oprate/info")
    fun getTabPageRecommend(@Query("location") location: Int): Single<HttpResult<TabPageRecommend>>

}

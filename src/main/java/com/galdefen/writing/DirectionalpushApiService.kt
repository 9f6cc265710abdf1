/*
 * Retrofit GET calls that send the directional push switch state as a query parameter and read
 * back the current state, each as a Single.
 */
package com.galdefen.writing

import com.galdefen.android.framework.net.HttpResult

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface DirectionalpushApiService {

    // 定向推送 开启/关闭
    @GET("push/change/status")
    fun setDirectionalpush(@Query("state") state: String): Single<HttpResult<Any>>

    //定向推送 获取当前定向推送开关的状态
    @GET("/push/get/status")
    fun getDirectionalpushInfo(): Single<HttpResult<DirectionalpushResult>>

    data class DirectionalpushResult(
        val state: Int = 1
    )
}

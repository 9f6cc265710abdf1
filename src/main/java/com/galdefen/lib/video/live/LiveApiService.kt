/*
 * Retrofit declarations of the live room's calls, each returning an RxJava Single of HttpResult. A
 * request is sent only when a Single from a service built on this interface is subscribed.
 */
package com.galdefen.lib.video.live

import com.galdefen.android.framework.net.HttpResult
import com.galdefen.lib.video.LiveProductList
import com.galdefen.lib.video.LiveRoomInfo2
import com.galdefen.lib.video.live.answersheet.QuestionList
import com.galdefen.lib.video.live.presetcommend.PreSetCommend
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The live room's backend calls (httpHost).
 */
interface LiveApiService {
    @GET("live/room-info")
    fun getLiveRoomInfo(@Query("courseId") courseId: String, @Query("liveId") liveId: String): Single<HttpResult<LiveRoomInfo2>>

    @GET("live/room-resource")
    fun getRoomResource(@Query("roomId") roomId: String): Single<HttpResult<RoomResource>>

    /**
     * No fixed path: the caller passes the whole address, which Retrofit uses in place of a
     * relative path.
     */
    @GET
    fun getPreSetCommend(@Url url: String): Single<HttpResult<PreSetCommend>>

    /**
     * Like getPreSetCommend, the full address comes from the caller.
     */
    @GET
    fun getQuestionList(@Url url: String): Single<HttpResult<QuestionList>>

    @GET("live/products")
    fun getLiveProducts(@Query("liveId") liveId: String): Single<HttpResult<LiveProductList>>

    @POST("live/answer")
    fun postAnswer(@Body params: AnswerParams): Single<HttpResult<String>>

    /**
     * The request body of postAnswer. pushCode and questionId identify the question being
     * answered.
     */
    data class AnswerParams(val pushCode: String, val questionId: String, val answer: String)
}

/*
 * A Retrofit interface for the feedback flow: uploadFile sends one picture as a multipart part and
 * gets its address back, and feedback posts a FeedbackParams whose pics field joins those
 * addresses with commas.
 */
package com.galdefen.writing.feedback

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FeedbackApiService {

    /**
     * 上传图片，data 是图片地址
     */
    @Multipart
    @POST("feedback/upload")
    fun uploadFile(@Part file: MultipartBody.Part): Single<HttpResult<String>>

    /**
     * 提交反馈；pics 是逗号分隔的图片地址
     */
    @POST("feedback/add")
    fun feedback(@Body params: FeedbackParams): Single<HttpResult<Any>>

    data class FeedbackParams(val type: String, val content: String, val contact: String, val pics: String)
}

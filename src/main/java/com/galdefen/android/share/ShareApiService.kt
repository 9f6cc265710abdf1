package com.galdefen.android.share

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Records a finished share (type: what was shared) for the user.
 */
interface ShareApiService {
    @FormUrlEncoded
    @POST("share/record")
    fun share(@Field("userId") userId: Int, @Field("type") type: Int): Single<HttpResult<Any>>
}

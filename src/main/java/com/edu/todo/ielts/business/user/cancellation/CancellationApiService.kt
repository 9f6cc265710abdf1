/*
 * Retrofit endpoints for cancelling an account. One POST sends a code to the given mobile, and the
 * other submits that code to cancel. Each returns a Single wrapping an untyped HttpResult.
 */
package com.edu.todo.ielts.business.user.cancellation

import com.galdefen.android.framework.net.HttpResult
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface CancellationApiService {

    @POST("logout/send/code")
    fun requestCancellationCode(@Body mobile: CancellationCodeParams): Single<HttpResult<Any>>

    @POST("logout/handle")
    fun cancellation(@Body code: CancellationHandle): Single<HttpResult<Any>>

    data class CancellationHandle(val verificationCode: String)

    data class CancellationCodeParams(val mobile: String="")
}

package com.edu.todo.ielts.business.user.login

import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.user.User
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Login calls on the httpHost backend. Mobile numbers carry their area code ("+8613800138000")
 * except in password login, which sends the area apart.
 */
interface LoginApi {

    @POST("user/login/reLoginAuth")
    fun reLoginAuth(): Single<HttpResult<User>>

    @POST("user/login/code")
    fun getLoginVerifyCode(@Body params: LoginVerifyCodeParams): Single<HttpResult<Any>>

    /** Sends the one-key SDK's result ({"token":...}) as it is. */
    @POST("user/login/auth")
    fun loginWithAuth(@Body json: JsonObject): Single<HttpResult<User>>

    @FormUrlEncoded
    @POST("user/login/password")
    fun loginWithPassword(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("area") area: String
    ): Single<HttpResult<User>>

    @FormUrlEncoded
    @POST("user/login/verifyCode")
    fun loginWithVerificationCode(
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): Single<HttpResult<User>>

    @FormUrlEncoded
    @POST("user/password/code")
    fun requestResetPasswordVerificationCode(@Field("mobile") mobile: String): Single<HttpResult<Any>>

    /** "A000000" when the password was changed, "A00010" when the number has no account. */
    @FormUrlEncoded
    @POST("user/password/reset")
    fun resetPassword(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("area") area: String,
        @Field("type") type: Int
    ): Single<HttpResult<Any>>
}

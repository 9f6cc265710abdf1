/*
 * Adds identity and device headers to every outgoing OkHttp request. The interceptor copies the
 * request into a builder, lets addHeader fill it, and proceeds with the rebuilt request. Token and
 * user id headers are added only while UserManager reports a login. The rest describe the app,
 * device, channel, OS, screen, network and client, and are read fresh on each request.
 */
package com.galdefen.writing

import android.content.Context

import com.blankj.utilcode.util.AppUtils
import com.galdefen.android.framework.AppConfig
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.user.UserManager

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor(private val userManager: UserManager, private val app: Context) :
    Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(addHeader(chain.request().newBuilder()).build())

    fun addHeader(builder: Request.Builder): Request.Builder {
        if (userManager.isLogin()) {
            // addHeader appends rather than replaces, so a request that already carries one of
            // these names ends up with two values.
            builder.addHeader("token", userManager.getUser().sign)
            builder.addHeader(
                "tokenid",
                Integer.toString(userManager.getUser().id)
            )
        }
        val androidUtil = AndroidUtil(app)
        builder.addHeader("terminal", "android")
        builder.addHeader("appname", AppConfig.getInstance().appname)
        builder.addHeader("mobile", AndroidUtil.getMobile())
        builder.addHeader("version", AppUtils.getAppVersionName())
        builder.addHeader("power", androidUtil.getBattery().toString())
        builder.addHeader(
            "channel",
            ApkChannelReader.getChannel(app)
        )
        builder.addHeader("system", AndroidUtil.getSystemVersion())
        builder.addHeader("resolution", androidUtil.getResolution())
        //netStatus 	string 	必须 	网络状态：wifi，4g，3g...
        val connectedType = androidUtil.getConnectedType()

        // OkHttp rejects null header values, so an unknown connection type is sent as an empty
        // string.
        builder.addHeader("netStatus", connectedType ?: "")
        builder.addHeader("X-App-Type", AppConfig.getInstance().getAppType())
        builder.addHeader("X-Client-Id", "3")
        builder.addHeader("X-Client-Secret", HostConfigManager.hostConfig.clientSecret)
        builder.addHeader("Accept", "application/json")
        return builder
    }
}

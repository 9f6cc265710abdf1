/*
 * Supplies one shared OkHttpClient that is built on the first provideOkHttpClient call and reused
 * afterward. It sets 30-second timeouts, a header interceptor, a network interceptor watching
 * login validity, HTTPS setup and any debug hooks. init must run before that first call, because
 * building the client reads the lateinit context.
 */
package com.galdefen.writing

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.edu.todo.ielts.business.user.LoginInvalidMonitorInterceptor
import com.galdefen.android.framework.DebugComponent
import com.galdefen.android.framework.net.OkHttpProvider
import com.galdefen.android.framework.net.OkhttpHttpsUtil
import com.galdefen.android.framework.user.getUserManager
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OkHttpProviderImpl : OkHttpProvider {

    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
    }

    /**
     * lazy is synchronized by default, so concurrent first callers share one instance, and calling
     * init again later does not rebuild the client.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            configOkHttp(this)
        }.build()
    }

    override fun provideOkHttpClient(): OkHttpClient {
        return okHttpClient
    }

    private fun configOkHttp(builder: OkHttpClient.Builder): Unit = builder.run {
        connectTimeout(30, TimeUnit.SECONDS)
        readTimeout(30, TimeUnit.SECONDS)
        writeTimeout(30, TimeUnit.SECONDS)
        addInterceptor(HeaderInterceptor(getUserManager(context), context))
        addNetworkInterceptor(LoginInvalidMonitorInterceptor(context.applicationContext as Application))
        OkhttpHttpsUtil.configHttps(builder)
        // instance may be null, and then the builder gets no debug configuration.
        DebugComponent.instance?.configOkHttp(builder)
    }
}

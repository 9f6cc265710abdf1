package com.galdefen.android.framework.net

import android.content.Context
import com.galdefen.android.framework.util.SingletonHolder
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Retrofit services per host, on the app's OkHttpClient. Rx calls subscribe on the io scheduler,
 * so callers need no subscribeOn.
 */
class RetrofitProvider private constructor(context: Context) {

    companion object : SingletonHolder<RetrofitProvider, Context>({ RetrofitProvider(it.applicationContext) })

    private val appContext = context
    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    private fun retrofit(host: String): Retrofit = retrofits.getOrPut(host) {
        Retrofit.Builder()
            .baseUrl(host)
            .client(OkHttpProvider.getInstance(appContext).provideOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
    }

    fun <T> getService(host: String, service: Class<T>): T = retrofit(host).create(service)

    /** For services with suspend functions; Retrofit serves both kinds from one instance. */
    fun <T> getServiceKt(host: String, service: Class<T>): T = retrofit(host).create(service)
}

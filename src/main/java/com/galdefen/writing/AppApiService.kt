/*
 * A Retrofit interface whose responses are wrapped in HttpResult. popAd is a property whose getter
 * carries the GET annotation, and reportOceanEngineData sends the device parameters as the request
 * body.
 */
package com.galdefen.writing

import com.galdefen.android.framework.net.HttpResult
import com.galdefen.writing.home.AdvertisementEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AppApiService {

    /**
     * 弹窗广告
     */
    @get:GET("ad/popup")
    val popAd: Observable<HttpResult<List<AdvertisementEntity>>>

    /**
     * 上报设备标识（巨量引擎）
     */
    @POST("device/ocean/report")
    fun reportOceanEngineData(@Body params: DeviceUniqueIdParams): Observable<HttpResult<Any>>
}

/*
 * Builds the writing API service for the host's configured HTTP host through the shared Retrofit
 * provider.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider

object WritingInjectionUtil {
    private const val USE_MOCK_API = false
    const val MOCK_HOST = "http://mock.example/mock/MOCK_PROJECT_ID/"

    /**
     * The host is looked up from HostConfigManager on each call rather than kept in this object.
     */
    internal fun getWritingApiService(context: Context): WritingApiService {
        val httpHost = HostConfigManager.getHostConfig().httpHost
        return RetrofitProvider.getInstance(context).getServiceKt(httpHost, WritingApiService::class.java)
    }
}

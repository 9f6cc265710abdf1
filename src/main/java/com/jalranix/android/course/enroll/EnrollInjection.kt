package com.jalranix.android.course.enroll

import android.app.Application
import com.galdefen.android.framework.AppConfig
import com.galdefen.android.framework.net.RetrofitProvider

/**
 * Builds a Retrofit service on the app host, the host the enrolment calls are served from.
 */
inline fun <reified T> createApiService(app: Application): T {
    return RetrofitProvider.getInstance(app).getService(AppConfig.getInstance().appHost, T::class.java)
}

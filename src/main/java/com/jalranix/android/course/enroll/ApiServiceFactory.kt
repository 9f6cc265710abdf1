package com.jalranix.android.course.enroll

import android.app.Application
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider

/**
 * A Retrofit service of type [T] on the app's API host.
 */
inline fun <reified T> createApiService(app: Application): T =
    RetrofitProvider.getInstance(app).getService(HostConfigManager.getHostConfig().httpHost, T::class.java)

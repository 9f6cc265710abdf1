/*
 * Gives the course intro code its API service: a Retrofit CourseIntroApiService from
 * RetrofitProvider, on the HTTP host that HostConfigManager holds at the moment of each call.
 */
package com.jalranix.android.course.courseintro

import android.app.Application
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider

object CourseIntroInjectionUtil {

    fun getCourseIntroApiService(application: Application): CourseIntroApiService {
        val httpHost = HostConfigManager.getHostConfig().httpHost
        return RetrofitProvider.getInstance(application).getService(httpHost, CourseIntroApiService::class.java)
    }
}

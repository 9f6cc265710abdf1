/*
 * Builds CourseApiService from RetrofitProvider for the configured HTTP host; every call repeats
 * the lookup through getInstance and getServiceKt.
 */
package com.galdefen.lib.video.vod.legacy

import android.content.Context
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.lib.video.CourseApiService

fun getCourseApiService(context: Context): CourseApiService {
    return RetrofitProvider.getInstance(context)
        .getServiceKt(HostConfigManager.getHostConfig().httpHost, CourseApiService::class.java)
}

package com.galdefen.android.framework

import android.app.Application
import okhttp3.OkHttpClient

/**
 * Debug-only tools; release builds have no implementation, so [getInstance] answers null.
 */
interface DebugComponent {
    fun onApplicationCreated(application: Application)

    fun configOkHttp(builder: OkHttpClient.Builder)

    companion object : DebugComponentSource()
}

package com.galdefen.android.framework.net

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

object OkhttpHttpsUtil {
    /**
     * TLS with the platform's trusted certificates, plus plain http for hosts given as http://.
     */
    @JvmStatic
    fun configHttps(builder: OkHttpClient.Builder) {
        builder.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
    }
}

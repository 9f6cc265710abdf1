package com.galdefen.android.framework

import android.content.Context
import com.blankj.utilcode.util.Utils
import java.util.Properties

/**
 * Hosts come from the asset host.properties; the system property `app.host` (one base URL)
 * replaces every host.
 */
object HostConfigManager : HostConfigSource() {

    private const val ASSET_NAME = "host.properties"
    private const val HOST_OVERRIDE = "app.host"

    @Volatile
    private var config: HostConfig? = null

    @JvmStatic
    fun init(context: Context) {
        val properties = Properties()
        context.assets.open(ASSET_NAME).use { properties.load(it) }
        val override = System.getProperty(HOST_OVERRIDE)?.takeIf { it.isNotBlank() }
        fun host(key: String) = override ?: properties.getProperty(key, "")
        config = HostConfig(
            httpHost = host("httpHost"),
            appHost = host("appHost"),
            clientSecret = properties.getProperty("clientSecret", ""),
            positionUrl = host("positionUrl"),
            wordHost = host("wordHost"),
            recordUrl = host("recordUrl")
        )
    }

    override fun getHostConfig(): HostConfig {
        config?.let { return it }
        // Read before App.onCreate (e.g. by an interceptor's companion): load from the application.
        init(Utils.getApp())
        return config!!
    }
}

/*
 * Decides which pages get the JS bridge: BrowserActivity reuses the base browser screen and treats
 * a URL as a bridge page when isAppDomain accepts its host.
 */
package com.galdefen.android.browser

import android.content.Context
import android.net.Uri
import com.galdefen.android.framework.HostConfigManager
import java.util.Locale

private fun isAppDomain(url: String?): Boolean {
    val uri = Uri.parse(url)
    val host = uri.host
    if (host != Uri.parse(HostConfigManager.getHostConfig().httpHost).host
        && host != Uri.parse(HostConfigManager.getHostConfig().positionUrl).host
        && host != Uri.parse(HostConfigManager.getHostConfig().wordHost).host
        && host != Uri.parse(HostConfigManager.getHostConfig().recordUrl).host
    ) {
        return (host ?: "").lowercase(Locale.getDefault()).contains("todo")
    }
    return true
}

/**
 * The browser screen that the app's components open (AppComponent.startBrowser).
 */
class BrowserActivity : BaseBrowserActivity() {
    override fun isJsBridgePage(url: String): Boolean = isAppDomain(url)

    companion object {
        @JvmStatic
        fun start(context: Context, url: String) {
            BaseBrowserActivity.start(context, url, BrowserActivity::class.java)
        }
    }
}

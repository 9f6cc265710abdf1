package com.galdefen.android.framework.util

import com.galdefen.android.framework.HostConfigManager

object ImageUrlUtil {
    /** A server image path made absolute on the app's host; full URLs pass through, null is "". */
    @JvmStatic
    fun getUrl(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        return HostConfigManager.getHostConfig().httpHost.trimEnd('/') + "/" + path.trimStart('/')
    }
}

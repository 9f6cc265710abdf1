/*
 * Rewrites the route path /web to /web/activity for both Uri and string routes, ignoring case, so
 * "/WEB" also matches. Every other path passes through unchanged.
 */
package com.galdefen.writing

import android.content.Context
import android.net.Uri

import com.alibaba.android.arouter.facade.service.PathReplaceService

/**
 * 将 /web 路由替换为 /web/activity
 */
class ARouterPathReplacer : PathReplaceService {
    override fun forUri(uri: Uri): Uri {
        // A Uri without a path cannot match /web, so it is returned as it is.
        if (uri.path == null) {
            return uri
        }
        // 替换浏览器path
        return if ("/web".equals(uri.path, ignoreCase = true)) {
            // buildUpon keeps the scheme, host and query and swaps only the path.
            uri.buildUpon().path("/web/activity").build()
        } else uri
    }

    override fun forString(path: String): String {
        return if ("/web".equals(path, ignoreCase = true)) {
            "/web/activity"
        } else path
    }

    override fun init(context: Context?) {
    }

}

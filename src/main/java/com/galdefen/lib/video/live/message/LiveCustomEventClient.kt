/*
 * Parses custom live message strings as URIs, picks an action by host, and runs it against the
 * stored callback.
 */
package com.galdefen.lib.video.live.message

import android.net.Uri

import androidx.collection.ArrayMap

/**
 * 自定义消息
 */
internal class LiveCustomEventClient(val callback: CustomLiveEvent) {
    /**
     * 处理自定义消息
     */
    internal fun handleMessage(msg: String) {
        parseMessage(msg).execute(callback)
    }

    private fun parseMessage(msg: String): CustomMessageAction {
        val uri = Uri.parse(msg)
        val host = uri.host
        val path = uri.path

        val map = ArrayMap<String, String>()
        // queryParameterNames has no duplicates, and getQueryParameter returns each name's first
        // value.
        uri.queryParameterNames.forEach {
            map[it] = uri.getQueryParameter(it)
        }

        // Example: a message with host recommend and path /product becomes a
        // RecommendCourseAction, and any other host becomes a no-op.
        return when (host) {
            "recommend" -> {
                RecommendCourseAction(
                    path,
                    map
                )
            }
            else -> {
                NullCourseAction()
            }
        }
    }
}

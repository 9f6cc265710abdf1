/*
 * Only the /product path reports a course: it passes the id argument, or an empty string when it
 * is absent, to the callback.
 */
package com.galdefen.lib.video.live.message

internal class RecommendCourseAction(val path: String, val args: Map<String, String>) : CustomMessageAction {
    override fun execute(callback: CustomLiveEvent) {
        when (path) {
            "/product" -> {
                callback.onRecommendCourse(args["id"] ?: "")
            }
            else -> Unit
        }
    }
}

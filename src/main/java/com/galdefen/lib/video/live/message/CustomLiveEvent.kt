/*
 * Single-method callback that receives a recommended course id.
 */
package com.galdefen.lib.video.live.message

internal fun interface CustomLiveEvent {
    fun onRecommendCourse(id: String)
}

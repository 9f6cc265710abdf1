/*
 * Declares callbacks for live video controls: recommendations, back, full screen, chat and video
 * visibility.
 */
package com.galdefen.lib.video.live.widget

interface LiveControlEvent {
    fun showRecommendList()

    fun back()

    fun changeToFullScreen(setFullScreen: Boolean)

    fun sendChatMessage(message: String)

    fun showVideo(show: Boolean)
}

/*
 * Functional interface for a parsed custom message, run against a CustomLiveEvent.
 */
package com.galdefen.lib.video.live.message

internal fun interface CustomMessageAction {
    fun execute(callback: CustomLiveEvent)
}

/*
 * Action for unrecognised hosts, which does nothing.
 */
package com.galdefen.lib.video.live.message

internal class NullCourseAction : CustomMessageAction {
    override fun execute(callback: CustomLiveEvent) = Unit
}

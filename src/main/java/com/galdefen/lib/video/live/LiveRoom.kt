package com.galdefen.lib.video.live

/**
 * The live room activity, as its fragments see it.
 */
interface LiveRoom {
    fun sendChatMsg(msg: String)
}

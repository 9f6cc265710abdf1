package com.galdefen.lib.video.playback.cvplayer

import com.galdefen.lib.video.livechat.LiveChat

/**
 * Where the replay's chat messages go.
 */
interface IDanmuView {
    fun onSetUserId(userId: String)
    fun onDanmuEnable(enable: Boolean)
    fun onRenderDanmu(liveChatList: List<LiveChat>)
    fun onClearDanmu()
}

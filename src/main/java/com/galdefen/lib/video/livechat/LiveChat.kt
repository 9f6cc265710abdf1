package com.galdefen.lib.video.livechat

/**
 * One chat message of a live lesson or its replay.
 */
data class LiveChat(val userId: String, val userName: String, val content: String)

/*
 * Pairs a chat message's text with the integer liveId it belongs to.
 */
package com.galdefen.lib.video

data class ChatMessageParam(val liveId: Int, val content: String)

package com.galdefen.lib.video.live

/**
 * Addresses of a live room's preset comments and question list.
 */
data class RoomResource(val chatUrl: String?, val questionUrl: String?)

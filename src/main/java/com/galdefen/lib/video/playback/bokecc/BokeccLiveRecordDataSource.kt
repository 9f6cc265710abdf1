package com.galdefen.lib.video.playback.bokecc

import com.bokecc.sdk.mobile.live.replay.DWLiveReplay

/**
 * Turns a live lesson's record into the address the player loads.
 */
object BokeccLiveRecordDataSource {
    @JvmStatic
    fun create(roomid: String, id: String, userid: String, viewertoken: String?): String {
        return DWLiveReplay.getRecordUrl(roomid, id, userid, viewertoken)
    }
}

package com.galdefen.lib.video

/**
 * Only viewertoken may be null; the other identifiers are always required.
 */
data class PlaybackDetail(
    //	回放ID
    val id: String,
    //直播ID
    val liveId: String,
    //直播房间id
    val roomid: String,
    //直播房间所属用户id
    val userid: String,
    //token校验
    val viewertoken: String?
)

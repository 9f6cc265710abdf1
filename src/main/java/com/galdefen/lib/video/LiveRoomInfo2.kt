package com.galdefen.lib.video

/**
 * Every field is nullable, so each one must be checked before use.
 */
data class LiveRoomInfo2(
    // 直播分类
    val classname: String?,
    //直播结束时间
    val end: Long?,
    //直播间名称
    val name: String?,
    //直播时间
    val now: Long?,
    //直播间背景图片
    val picbk: String?,
    //直播房间号
    val roomid: String?,
    //开始直播时间
    val start: Long?,
    //当前用户
    val userid: String?,
    //直播房间token
    val viewertoken: String?
)

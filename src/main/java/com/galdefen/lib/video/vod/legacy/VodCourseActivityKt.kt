package com.galdefen.lib.video.vod.legacy

/**
 * This tag is file-private, so only code in this file can use it.
 */
private const val LOG_TAG:String = "点播视频课程"

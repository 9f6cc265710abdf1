package com.galdefen.lib.video

/**
 * 直播间关联产品数据
 */
data class LiveProductList(
    val content: List<LiveProduct>
)

package com.galdefen.lib.video

/**
 * Prices are kept as strings; every field is non-null with no default.
 */
data class LiveProduct(
    // 跳转链接
    val linkUrl: String,
    // 产品名称
    val name: String,
    val code: Int,
    // 图片
    val pic: String,
    // 原价
    val price: String,
    // 优惠价
    val priceDiscount: String
)

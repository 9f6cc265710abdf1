package com.galdefen.android.order

/**
 * 支付完成的账单（EventBus），收到后各页面刷新购买状态
 */
data class PayBill(val goodsId: String?, val actualPrice: String?)

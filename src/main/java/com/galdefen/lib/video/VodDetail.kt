package com.galdefen.lib.video

/**
 * A recorded lesson's video address.
 */
data class VodDetail(val videourl: String)

/*
 * Holds live display settings; onlineNumShow falls back to 0 when not supplied.
 */
package com.galdefen.lib.video

data class LiveDisplayConfig(
    // 在线人数展示
    val onlineNumShow: Int = 0
)

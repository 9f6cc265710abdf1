/*
 * Wraps a LiveDisplayConfig, which stays null when the response carries none.
 */
package com.galdefen.lib.video

data class LiveDisplayResp(
    val displayConfig: LiveDisplayConfig? = null
)

/*
 * Gives docRatio or videoRatio to the small and large views, swapping them when videoLarge is set.
 */
package com.galdefen.lib.video.live

data class ViewRatios(var docRatio: Float, var videoRatio: Float, var videoLarge: Boolean) {
    val smallViewRatio get() = if (videoLarge) docRatio else videoRatio
    val largeViewRatio get() = if (videoLarge) videoRatio else docRatio
}
